/*
 * Reads a whole file as UTF-8 text through FileUtils.readString, which closes the stream; I/O
 * errors propagate to the caller.
 */
package com.cyranor.utilslibrary.utils;

import java.io.FileInputStream;
import java.io.IOException;

/** Reads a whole text file. */
public class TextFileReader {

    public static String readFile(String path) throws IOException {
        return FileUtils.readString(new FileInputStream(path));
    }
}
