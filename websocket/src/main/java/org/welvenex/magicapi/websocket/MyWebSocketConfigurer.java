/*
 * Wires the WebSocket stack to one EndpointMonitor. registerWebSocketHandlers maps a single
 * handler and a single handshake interceptor onto every path under a normalized prefix, and both
 * share that monitor. Allowed origins come from the monitor's config. Dynamic routes are added and
 * removed by passing register and unregister calls on to the same monitor, so the one catch-all
 * mapping also serves routes registered later.
 */
package org.welvenex.magicapi.websocket;

import java.util.List;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;
import org.welvenex.magicapi.websocket.service.OnWebsocketListener;

public class MyWebSocketConfigurer implements WebSocketConfigurer {
    Logger logger = LoggerFactory.getLogger(MyWebSocketConfigurer.class);

    EndpointMonitor endpointManager;

    // 定义一个成员属性来存储endpoint
    private final String prefix;

    /**
     * The prefix is computed once here from the config's endpoint and is final, so registration
     * always uses this value.
     */
    public MyWebSocketConfigurer(EndpointMonitor endpointManager) {
        // 使用传递的endpointManager实例
        this.endpointManager = endpointManager;
        String endpoint = endpointManager.getConfig().getEndpoint();
        if (StringUtils.isEmpty(endpoint)) {
            prefix = endpoint;
        } else {
            // 确保endpoint以"/"开头
            if (!endpoint.startsWith("/")) {
                endpoint = "/" + endpoint;
            }

            // 确保endpoint不以"/"结尾
            if (endpoint.endsWith("/")) {
                // Only one trailing slash is removed: "ws/" becomes "/ws", while "/ws//" becomes
                // "/ws/".
                endpoint = endpoint.substring(0, endpoint.length() - 1);
            }
            prefix = endpoint;
        }

    }

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        registry.addHandler(new MyWebsocketHandler(endpointManager), prefix + "/**")
                .addInterceptors(new MyHandshakeInterceptor(endpointManager))
                .setAllowedOrigins(endpointManager.getConfig().getAllowedOrigins());
    }

    /**
     * 注册动态路由
     *
     * @param id
     * @param method
     * @param path
     * @param listener
     */
    public void register(String id, String method, String path, OnWebsocketListener listener) {
        this.endpointManager.register(id, method, path, listener);
    }

    /**
     * 移除动态路由
     *
     * @param id
     * @param method
     * @param path
     */
    public void unregister(String id, String method, String path) {
        this.endpointManager.unregister(id, method, path);

    }

    /**
     * 需要认证的话使用这个,不过建议在MyWebsocketHandler中的WebsocketContext中把heard保存到session中，然后再实现拦截器进行验证
     *
     * @param path
     * @param endpointClass
     * @param token
     */
    public void registerEndpointWithAuth(String path, Class<?> endpointClass, String token) {
        // The configurator compares the first Authorization header value with token using equals.
        // A mismatch throws a RuntimeException from modifyHandshake, which aborts that handshake.
        ServerEndpointConfig.Builder.create(endpointClass, path)
                .configurator(new ServerEndpointConfig.Configurator() {
                    @Override
                    public void modifyHandshake(ServerEndpointConfig sec, HandshakeRequest request, HandshakeResponse response) {
                        String clientToken = request.getHeaders().get("Authorization").get(0);
                        if (!token.equals(clientToken)) {
                            throw new RuntimeException("Unauthorized");
                        }
                    }
                })
                .build();
    }
}
