// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.servlet;

import jakarta.servlet.http.HttpServletRequest;

public class MagicHttpServletRequest {

	private final HttpServletRequest request;

	public MagicHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public String getRemoteAddr() {
		return request.getRemoteAddr();
	}

	public String getHeader(String name) {
		return request.getHeader(name);
	}
}
