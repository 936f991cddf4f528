package com.belsanex.cn.ganga.base;

import java.nio.charset.StandardCharsets;

public final class IUtils {

	private IUtils() {
	}

	/** Turns UTF-8 bytes into a String. */
	public static String bytesToString(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
