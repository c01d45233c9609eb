// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.exception;

import org.welvenex.magicapi.core.model.JsonCode;

public class InvalidArgumentException extends RuntimeException {

	private final JsonCode code;

	public InvalidArgumentException(JsonCode code) {
		super(code.message());
		this.code = code;
	}

	public JsonCode getCode() {
		return code;
	}
}
