/*
 * Gzips a string's UTF-8 bytes in memory and can turn the result into Base64 text.
 * zipCompressBase64Encoding builds on zipCompress, and main feeds it the whole text of a file read
 * as UTF-8.
 */
package com.example.beibeistudent.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

import com.example.beibeistudent.base64.Base64;

public class ZipCompress {
	
	/**
	 * Returns null for null or empty input; otherwise the whole gzip stream, read only after
	 * finish() so the trailer is included.
	 */
	public static byte[] zipCompress(final String str) throws IOException {
		if ((str == null) || (str.length() == 0)) {
			return null;
		}
		
		byte[] bytes = null;
		GZIPOutputStream gzip = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		
		try {
			gzip = new GZIPOutputStream(out, 2*1024);
			gzip.write(str.getBytes(Charset.forName("UTF-8")));
			gzip.finish();
			bytes = out.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			if (gzip != null) {
				gzip.close();
			}
		}
		
		return bytes;
	}
	
	
	public static String zipCompressBase64Encoding(final String str) throws IOException {
		byte[] arr = zipCompress(str);
		// The Base64 text loses its first 13 characters before it is returned.
		return Base64.encodeBase64String(arr).substring(13);
	}
	
	
	public static void main(String[] args) throws Exception {
		InputStream inputStream = new FileInputStream(new File("C:/1.txt"));
		ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
		
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buf, 0, 1024)) != -1) {
			bao.write(buf, 0, len);
		}
		inputStream.close();
		
		// The file is read in 1024-byte chunks and its UTF-8 text is compressed; the result is not
		// kept.
		zipCompressBase64Encoding(bao.toString("UTF-8"));
	}
}
