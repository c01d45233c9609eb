/*
 * Lifecycle callbacks for a Spring WebSocket session: opening, a text frame, a binary frame and
 * closing.
 */
package org.welvenex.magicapi.websocket.service;

import org.springframework.web.socket.WebSocketSession;

public interface WebsocketListener {
    void onOpen(WebSocketSession session);

    void onText(WebSocketSession session, String message);
    void onByte(WebSocketSession session, byte[] message);

    void onClose(WebSocketSession session);
}
