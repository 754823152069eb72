/*
 * Checks FileOperations.delete on a two-level tree, a folder holding a subfolder with an empty
 * file, which must be emptied from the bottom up before the top folder can go.
 */
package xyz.calreren.micode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperationsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void deleteRemovesAFolderWithANestedFile() throws Exception {
        File script = temp.newFolder("script");
        assertTrue(new File(temp.newFolder("script", "inner"), "file").createNewFile());
        assertTrue(FileOperations.delete(script));
        assertFalse(script.exists());
    }
}
