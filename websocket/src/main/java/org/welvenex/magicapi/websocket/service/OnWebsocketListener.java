/*
 * Callback run for a socket event. The message is null for open and close, and a String or byte
 * array for text and binary frames.
 */
package org.welvenex.magicapi.websocket.service;

import org.springframework.web.socket.WebSocketSession;

public interface OnWebsocketListener {
	void onListen(WebSocketSession webSocketSession, Object message);

}
