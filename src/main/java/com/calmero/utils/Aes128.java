/*
 * Encrypts or decrypts data with AES in ECB mode without padding, using a key held by the
 * instance. Data must be a whole number of 16-byte blocks. Any cipher failure is rethrown as
 * IllegalArgumentException.
 */
package com.calmero.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//AES-128 单块加解密 (ECB, 无填充)
public class Aes128 {
	private byte[] key = new byte[16];

	public void incryptkey(byte[] cryptkey) {
		// Cloned, so later edits to the caller's array do not change the key.
		key = cryptkey.clone();
	}

	public byte[] DataEncrypt(byte[] data) {
		return crypt(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] DataDecrypt(byte[] data) {
		return crypt(Cipher.DECRYPT_MODE, data);
	}

	private byte[] crypt(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
