package com.galvenor.draco.editor.ui;

import static org.junit.Assert.assertEquals;

import com.galvenor.draco.main.ui.DracoUi;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.junit.Test;

/**
 * The text editor job, driven through the running program's menus.
 */
public class EditorJobsTest extends DracoUi {

    @Test
    public void job48OneUndoTakesBackToggleCommentAndSaveOfANeverSavedTabAsksForTheFile() throws Exception {
        click(mw, "Edit", "Open text editor...");
        RubyEditorWindow editor = waitFor(() -> first(mw.getWindows(RubyEditorWindow.class)));
        RSyntaxTextArea text = edt(() -> find(editor, RSyntaxTextArea.class, t -> true));
        onEdt(() -> {
            find(editor, JComboBox.class, c -> true).setSelectedItem("Ruby Syntax");
            text.setText("puts 1\n");
            text.selectAll();
        });
        click(mw, "Edit", "Toggle Comment");
        assertEquals("#puts 1\n", edt(text::getText));
        click(mw, "Edit", "Undo");
        assertEquals("puts 1\n", edt(text::getText));
        click(mw, "File", "Save Current Editor Tab");
        File file = new File(Files.createTempDirectory("draco-editor").toFile(), "hello.rb");
        file.deleteOnExit();
        chooseFile("Save Text As...", file);
        waitFor(file::exists);
        assertEquals("puts 1\n", Files.readString(file.toPath()));
    }
}
