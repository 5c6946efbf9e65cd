/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters; null gives null.
 */
package cn.com.peltevel.fiberhome.util;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为32位小写十六进制
 */
public class MD5 {

    public static String md5crypt(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into a value from 0 to 255, so -1 prints "ff"; %02x
                // keeps leading zeros.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
