/*
 * Reads a whole file into a String and writes a String to a path, both as UTF-8.
 */
package org.fhissen.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

    public static String readFile(final File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Files.writeString creates the file or truncates an existing one.
     */
    public static void writeFileUTF8(final String text, final String path) throws IOException {
        Files.writeString(Paths.get(path), text, StandardCharsets.UTF_8);
    }
}
