/*
 * Deletes a file tree depth first, so each folder is already empty when its own delete runs.
 */
package xyz.calreren.micode;

import java.io.File;

public final class FileOperations {
    /** Deletes the file, or the folder and all in it; true when it is gone. */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Only the top path decides the result: it is true when that path no longer exists, even
        // if delete returned false.
        return file.delete() || !file.exists();
    }
}
