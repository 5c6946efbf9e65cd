package cn.com.peltevel.fiberhome.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding over Base64 text, for the names the server sends encrypted.
 */
public class AESOperator {

    private static final String KEY = "cn.com.peltevel!";
    private static final String IV = "0102030405060708";
    private static AESOperator instance;

    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String encrypt(String src) {
        if (src == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("ASCII"), "AES"), new IvParameterSpec(IV.getBytes("ASCII")));
            return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or the input itself when it is no such cipher text. */
    public String decrypt(String src) {
        if (src == null || src.length() == 0) {
            return src;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("ASCII"), "AES"), new IvParameterSpec(IV.getBytes("ASCII")));
            // Base64 skips what isn't Base64 (plain Chinese text decodes to nothing)
            byte[] raw = Base64.decode(src, Base64.DEFAULT);
            return raw.length == 0 ? src : new String(cipher.doFinal(raw), "UTF-8");
        } catch (Exception e) {
            return src;
        }
    }
}
