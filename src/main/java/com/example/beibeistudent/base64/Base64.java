/*
 * Encodes a byte array as standard Base64 text with the JDK encoder, padded and without line
 * breaks.
 */
package com.example.beibeistudent.base64;

/**
 * Base64 text of byte arrays, as the request envelope carries them.
 */
public class Base64 {

	public static String encodeBase64String(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
