/*
 * Adapts Spring's WebSocket callbacks to the EndpointMonitor. Each connection event (open, text
 * frame, binary frame and close) is logged at debug level and then forwarded together with its
 * session, so the monitor sees the whole lifecycle of every connection in the order the container
 * delivers it. Text payloads are passed on as strings and binary payloads as byte arrays.
 */
package org.welvenex.magicapi.websocket;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;

public class MyWebsocketHandler extends AbstractWebSocketHandler {
    Logger logger = LoggerFactory.getLogger(MyWebSocketConfigurer.class);
    EndpointMonitor endpointMonitor;


    public MyWebsocketHandler(EndpointMonitor endpointMonitor) {
        this.endpointMonitor = endpointMonitor;
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        logger.debug("afterConnectionEstablished");

        endpointMonitor.onOpen(session);
    }

    @Override
    protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
        logger.debug("handleTextMessage");

        endpointMonitor.onText(session, message.getPayload());
    }

    @Override
    protected void handleBinaryMessage(WebSocketSession session, BinaryMessage message) throws Exception {
        //处理二进制数据
        logger.debug("handleBinaryMessage");

        // array() returns the ByteBuffer's backing array itself, so the monitor receives that
        // array rather than a copy.
        byte[] dataReceived = message.getPayload().array();

        endpointMonitor.onByte(session, dataReceived);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) throws Exception {
        logger.debug("afterConnectionClosed");
        // Forwarded on every close whatever the CloseStatus, and the status itself is not passed
        // on.
        endpointMonitor.onClose(session);
    }
}
