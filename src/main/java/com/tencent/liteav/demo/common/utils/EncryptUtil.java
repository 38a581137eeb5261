/*
 * Computes a file's SHA-1 by streaming it through an 8 KB buffer, so a large file is never held in
 * memory whole.
 */
package com.tencent.liteav.demo.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class EncryptUtil {

    /** The file's SHA-1 as lower-case hex, or null when it can't be read. */
    public static String getFileSha1(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 reads the digest as a positive number, and %040x pads leading zeros, so the
            // hex is always 40 characters.
            return String.format("%040x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
