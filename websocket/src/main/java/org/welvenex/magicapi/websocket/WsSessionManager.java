/*
 * Keeps one WebSocket session per key in a static concurrent map shared by every caller in the
 * JVM, so any code can look up, drop, or drop and close a connection by its key.
 */
package org.welvenex.magicapi.websocket;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.WebSocketSession;

/**
 * 按key保存的连接
 */
public class WsSessionManager {
    private static final Logger logger = LoggerFactory.getLogger(WsSessionManager.class);

    private static final Map<String, WebSocketSession> SESSIONS = new ConcurrentHashMap<>();

    public static void add(String key, WebSocketSession session) {
        // A second add under the same key replaces the old session without closing it, so that
        // connection stays open but can no longer be reached here.
        SESSIONS.put(key, session);
    }

    public static WebSocketSession get(String key) {
        return SESSIONS.get(key);
    }

    public static WebSocketSession remove(String key) {
        return SESSIONS.remove(key);
    }

    public static void removeAndClose(String key) {
        // Removing before closing means the key is gone even if close fails; an unknown key just
        // returns.
        WebSocketSession session = remove(key);
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (IOException e) {
            logger.error("关闭WebSocket连接失败: {}", e.getMessage());
        }
    }

    public static Collection<WebSocketSession> sessions() {
        // Returns the map's live values view, not a copy, so later adds and removes show through
        // it.
        return SESSIONS.values();
    }
}
