package com.ixnezo.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Password encoding for local storage (AES keyed by a number), AES/ECB and RSA for the protocol. */
public class MyCrypt {
	private static final String AES_ECB = "AES/ECB/PKCS5Padding";
	private static final String RSA = "RSA/ECB/PKCS1Padding";

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(AES_ECB);
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/** The password encrypted with a key made from the number, as Base64 text. */
	public static String encrypt_passwd(long key, String passwd) {
		if (passwd == null || passwd.length() == 0) {
			return "";
		}
		try {
			byte[] out = aes(Cipher.ENCRYPT_MODE, md5(String.valueOf(key).getBytes("UTF-8")), passwd.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.Comm.e("encrypt_passwd: " + e);
			return "";
		}
	}

	/** The password back from encrypt_passwd's text; "" when it does not decode. */
	public static String decrypt_passwd(long key, String encoded) {
		if (encoded == null || encoded.length() == 0) {
			return "";
		}
		try {
			byte[] out = aes(Cipher.DECRYPT_MODE, md5(String.valueOf(key).getBytes("UTF-8")),
					Base64.decode(encoded, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			Log.Comm.e("decrypt_passwd: " + e);
			return "";
		}
	}

	public static byte[] aes_ecb_decrypt(byte[] key, byte[] data) {
		try {
			return aes(Cipher.DECRYPT_MODE, key, data);
		} catch (Exception e) {
			Log.Comm.e("aes_ecb_decrypt: " + e);
			return null;
		}
	}

	/** The Base64 body of a PEM key: header, footer and line breaks taken out. */
	public static byte[] formatRsaKey(boolean isPublic, byte[] pem) {
		String type = isPublic ? "PUBLIC KEY" : "PRIVATE KEY";
		String s = new String(pem).trim();
		s = s.replaceAll("-----(BEGIN|END) (RSA )?" + type + "-----", "");
		s = s.replaceAll("\\s", "").replace("\u0000", "");
		return s.getBytes();
	}

	/** RSA with the X.509 (DER) public key. */
	public static byte[] rsa_encrypt(byte[] publicKey, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.Comm.e("rsa_encrypt: " + e);
			return null;
		}
	}

	/** RSA with the PKCS#8 (DER) private key. */
	public static byte[] rsa_decrypt(byte[] privateKey, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance(RSA);
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			Log.Comm.e("rsa_decrypt: " + e);
			return null;
		}
	}
}
