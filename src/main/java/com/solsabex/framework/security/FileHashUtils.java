/*
 * Streams the file through an MD5 MessageDigest in 8192-byte reads, so memory use stays fixed
 * whatever the file size, then spells the 16-byte digest as 32 hex digits. Whenever the stream was
 * opened, finally closes it.
 */
package com.solsabex.framework.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's content as lower-case hex; empty when the file cannot be read.
 */
public class FileHashUtils {

    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf after the shift drops the sign bits of negative bytes: byte
                // 0xA5 (-91) gives 'a' then '5'.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
