/*
 * Hashes a UTF-8 string or a file's bytes with MD5 and turns the 16-byte digest into text through
 * toHex. On failure the string form returns "" and the file form returns null.
 */
package com.obmemex.sdklibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lowercase hex digits.
 */
public class Md5Util {

    public static String getMD5(String str) {
        try {
            // A null str throws NullPointerException here, which the catch turns into "".
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * null when the file can't be read.
     */
    public static String getFileMD5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is read in 8 KB chunks, so it is never loaded whole. Only the first len
            // bytes of each read are fed to the digest.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte -1 print as "ff", not as a sign-extended value.
            // %02x pads 0x0a to "0a", which keeps the result at 32 digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
