package com.galvenor.draco.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Reads and writes whole plain text files (scripts, notes).
 */
public class PlainTextUtilities {

	/**
	 * Reads the whole file into a String.
	 *
	 * @param file the file to read
	 * @return the file's contents
	 * @throws FileNotFoundException if the file cannot be opened or read
	 */
	public static String LoadText(File file) throws FileNotFoundException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[8192];
		// FileReader decodes with the platform default charset.
		try (Reader in = new FileReader(file)) {
			int n;
			while ((n = in.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} catch (FileNotFoundException e) {
			// Rethrown as-is so an open failure keeps its own message.
			throw e;
		} catch (IOException e) {
			// Other read errors are rethrown as FileNotFoundException so callers handle one
			// checked type; the original error stays as the cause.
			FileNotFoundException unreadable = new FileNotFoundException(file + " could not be read");
			unreadable.initCause(e);
			throw unreadable;
		}
		return text.toString();
	}

	/**
	 * Writes the text to the file, replacing its contents.
	 *
	 * @param file the file to write
	 * @param text the text to store
	 * @throws IOException if the file cannot be written
	 */
	public static void SaveText(File file, String text) throws IOException {
		// FileWriter truncates existing content, and try-with-resources closes the writer even if
		// write throws.
		try (Writer out = new FileWriter(file)) {
			out.write(text);
		}
	}
}
