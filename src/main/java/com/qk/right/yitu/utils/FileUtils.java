/*
 * Computes the MD5 of a file's bytes as hex text, and returns an empty string instead of throwing
 * when there is no file to read or the read fails.
 */
package com.qk.right.yitu.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers of the speech recognition client.
 */
public class FileUtils {

    /**
     * MD5 of the file's content as 32 lowercase hex characters; "" when it can't be read.
     */
    public static String calculateMD5(File file) {
        // A null argument, a directory or a path that does not exist gives "" before any stream is
        // opened.
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                }
            } finally {
                // Closed in finally, so the file is released even when a read throws partway
                // through.
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff turns the signed byte into 0..255, so a byte of -1 prints as "ff" and
                // each of the 16 digest bytes gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
