/*
 * Gates WebSocket upgrades on the shared EndpointMonitor: the handshake goes ahead only when some
 * listener is registered for the request's path, and otherwise it is refused before any handler
 * runs. Both hooks log at debug level, and the after-handshake hook does nothing else.
 */
package org.welvenex.magicapi.websocket;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;

public class MyHandshakeInterceptor implements HandshakeInterceptor {

    public MyHandshakeInterceptor(EndpointMonitor endpointMonitor) {
        this.endpointMonitor = endpointMonitor;
    }


    Logger logger = LoggerFactory.getLogger(MyHandshakeInterceptor.class);

    EndpointMonitor endpointMonitor;

    @Override
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                   WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
        logger.debug("握手开始");

        // getPath leaves out the query string, so "/ws/chat?x=1" is checked as "/ws/chat".
        String path = request.getURI().getPath();
        // 只有存在监听该路径的脚本时才允许握手
        return endpointMonitor.containsAnyListener(path);
    }

    @Override
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                               WebSocketHandler wsHandler, Exception exception) {
        logger.debug("握手完成");
    }
}
