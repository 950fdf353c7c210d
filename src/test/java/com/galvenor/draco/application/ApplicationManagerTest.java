/*
 * Runs the program's main class with -h in a separate JVM and checks that it exits with status 0
 * after listing the -h, -d and -p options.
 */
package com.galvenor.draco.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command line of Draco, run in a child JVM because -h exits
 */
public class ApplicationManagerTest {

    @Test
    public void helpOptionPrintsTheThreeOptionsAndExits() throws Exception {
        // Headless mode and a fresh temporary preferences user root keep the child off the display
        // and off stored preferences; stderr is merged into the output read below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Djava.util.prefs.userRoot=" + Files.createTempDirectory("draco-prefs"),
                "-cp", System.getProperty("java.class.path"), ApplicationManager.class.getName(), "-h")
                .redirectErrorStream(true).start();
        // Reading to the end of the stream before waiting keeps the child from blocking on a full
        // output pipe.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(out, 0, p.exitValue());
        // An option line is a tab, a dash, then h, d or p as a whole word.
        assertEquals(out, 3, out.lines().filter(l -> l.matches("\\t-[hdp]\\b.*")).count());
        assertTrue(out, out.contains("-d <dir>") && out.contains("-p <dir>"));
    }
}
