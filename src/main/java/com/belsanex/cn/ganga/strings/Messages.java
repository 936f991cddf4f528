package com.belsanex.cn.ganga.strings;

import java.nio.charset.StandardCharsets;

/**
 * Log messages, kept as UTF-8 bytes.
 */
public final class Messages {

	private Messages() {
	}

	public static final byte[] LOG_MESSAGE = "PayTask: paying through the pay channel".getBytes(StandardCharsets.UTF_8);
}
