// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.model;

public record JsonBean<T>(int code, String message, T data) {

	public JsonBean(int code, String message) {
		this(code, message, null);
	}
}
