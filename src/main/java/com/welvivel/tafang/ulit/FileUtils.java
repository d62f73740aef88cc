/*
 * File helpers: a check that a path names a regular file, and a write that makes the parent
 * folders before replacing the file's content.
 */
package com.welvivel.tafang.ulit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }

    /** Writes bytes to file, creating its missing parent folders first. */
    public static void writeFile(File file, byte[] bytes) throws IOException {
        File parent = file.getParentFile();
        // When mkdirs fails, this throws and names the folder before any stream is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
