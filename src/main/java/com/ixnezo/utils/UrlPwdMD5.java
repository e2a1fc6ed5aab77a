/*
 * Hashes a password with MD5 over the password bytes, then the nonce bytes, then public_key, and
 * renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.ixnezo.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlPwdMD5 {
    public final static String public_key = "PUBLIC_KEY_PLACEHOLDER";

    public final static byte[] encodeByMd5(byte[] passwd, byte[] nonce) throws NoSuchAlgorithmException {
        MessageDigest mdInst = MessageDigest.getInstance("MD5");
        mdInst.update(passwd, 0, passwd.length);
        mdInst.update(nonce, 0, nonce.length);
        mdInst.update(public_key.getBytes(), 0, public_key.getBytes().length);
        return mdInst.digest();
    }

    public final static String encrypt_passwd(String passwd, String nonce) {
        try {
            // getBytes uses the platform default charset. Any failure, including null input, is
            // printed and yields null.
            return byte2hex(encodeByMd5(passwd.getBytes(), nonce.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final static String byte2hex(byte[] b) {
        // 一个字节的数，转成16进制字符串
        StringBuffer buf = new StringBuffer(b.length * 2);

        int i;
        for (i = 0; i < b.length; i++) {
            // Masking with 0xFF undoes sign extension, and single digits get a leading zero, so
            // byte 10 becomes "0a".
            String str = Integer.toHexString(b[i] & 0x000000FF);
            if (str.length() == 1) {
                buf.append("0");
            }
            buf.append(str);
        }
        return buf.toString().toLowerCase();
    }
}
