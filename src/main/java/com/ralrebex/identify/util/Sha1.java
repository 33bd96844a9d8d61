/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns 40 upper-case hex digits; the digest is
 * reset before each call, so one instance can be reused.
 */
package com.ralrebex.identify.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Sha1 {
	private MessageDigest digest = MessageDigest.getInstance("SHA-1");

	public final String hash(String s) throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes("UTF-8");
		int len = bytes.length;
		digest.reset();
		digest.update(bytes, 0, len);
		return Hex.bytesToHex(digest.digest());
	}

	public Sha1() throws NoSuchAlgorithmException {
	}
}
