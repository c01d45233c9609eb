// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.utils;

import java.util.function.Function;

public class IpUtils {

	private static final String[] DEFAULT_HEADERS = {"X-Forwarded-For", "X-Real-IP"};

	/**
	 * 取第一个有值的请求头中的第一个ip，都没有时取remoteAddr
	 */
	public static String getRealIP(String remoteAddr, Function<String, String> getHeader, String... headers) {
		for (String header : headers == null || headers.length == 0 ? DEFAULT_HEADERS : headers) {
			String value = getHeader.apply(header);
			if (value != null && !value.isEmpty() && !"unknown".equalsIgnoreCase(value)) {
				return value.split(",")[0].trim();
			}
		}
		return remoteAddr;
	}
}
