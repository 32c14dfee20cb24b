/*
 * Converts between byte arrays and hexadecimal text.
 */
package com.calmero.utils;

import java.io.ByteArrayOutputStream;

public class ConvertUtils {

	//每字节两位十六进制, 无分隔符
	public String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02X", x & 0xFF));
		return sb.toString();
	}

	//取十六进制数字对, 跳过其他字符 ("C8:FD:19:0A:01:02" -> 6字节)
	public byte[] hex2Bytes(String src) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int hi = -1;
		for (char c : src.toCharArray()) {
			int d = Character.digit(c, 16);
			if (d < 0) continue;
			if (hi < 0) hi = d;
			else { out.write(hi * 16 + d); hi = -1; }
		}
		return out.toByteArray();
	}
}
