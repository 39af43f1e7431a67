package com.obmemex.sdklibrary.util;

import com.obmemex.sdklibrary.http.utils.StreamUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file text read and write. Errors are printed, never thrown.
 */
public class FileUtil {

    /**
     * The file's text, or "" when it is missing or can't be read.
     */
    public static String readString(String path, String charset) {
        try {
            // An unknown charset name also lands in the catch and gives "".
            return new String(StreamUtil.readStreamByte(new FileInputStream(path)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces the file's content.
     */
    public static void writeString(String path, String content, String charset) {
        FileOutputStream out = null;
        try {
            // Opening truncates the file, so a failed write leaves it empty or partial. A missing
            // parent directory is printed, not created.
            out = new FileOutputStream(path);
            // content must not be null; only IOException is caught.
            out.write(content.getBytes(charset));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Creates the parent directories and an empty file when the file is missing.
     */
    public static void createIfNotExist(String path) {
        File file = new File(path);
        try {
            if (!file.exists()) {
                // path must include a directory part; a bare file name has no parent here.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
