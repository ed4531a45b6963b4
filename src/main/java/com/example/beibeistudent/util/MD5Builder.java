/*
 * Computes MD5 digests of a file or a UTF-8 string and returns them as 32 lowercase hex
 * characters. The file version streams the contents in 2 KB blocks, returns null on any failure
 * and closes the stream in every case. The string version returns null only if MD5 is unavailable.
 */
package com.example.beibeistudent.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Builder {

	static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	// 计算文件的MD5值,返回值为字符串
	public static String getMD5(File file) {
		String value = null;
		FileInputStream in = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] bytes = new byte[2048];
			while (true) {
				int len = in.read(bytes);
				if (len == -1)
					break;
				digester.update(bytes, 0, len);
			}
			byte[] bs = digester.digest();
			value = byteToHexString(bs);
		}  catch (Exception e) {
			value = null;
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return value;

	}

	// 计算字符串的MD5值
	public static String getMD5(String s) throws UnsupportedEncodingException {
		MessageDigest md;
		String value = null;
		try {
			md = MessageDigest.getInstance("MD5");
			byte[] inByteDate = s.getBytes("UTF-8");
			byte[] outByteDate = md.digest(inByteDate);
			value = byteToHexString(outByteDate);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return value;
	}

	// byte[] ---> String
	private static String byteToHexString(byte[] data) {
		// Reads exactly 16 bytes, the length of an MD5 digest, and writes two hex characters for
		// each byte. For b = (byte) 0xAB, b >>> 4 shifts the sign-extended int 0xFFFFFFAB, and
		// masking with 0xf leaves 0xA, so the pair is 'a','b'.
		int size = 16;
		char[] str = new char[size * 2];
		int k = 0;
		for (int i = 0; i < size; i++) {
			byte b = data[i];
			str[k++] = hexDigits[b >>> 4 & 0xf];// 高4位移位；与0xf相与
			str[k++] = hexDigits[b & 0xf];// 低4位 与0xf相与
		}
		return new String(str);
	}


}
