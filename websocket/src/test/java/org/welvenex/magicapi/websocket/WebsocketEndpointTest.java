/*
 * Tests the websocket plug-in's handshake check, binary dispatch, script validation and query
 * parsing without starting a server. Each test registers listeners on an EndpointMonitor by id,
 * method and path, then calls the interceptor, handler, storage or parser directly.
 */
package org.welvenex.magicapi.websocket;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowableOfType;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.welvenex.magicapi.core.exception.InvalidArgumentException;
import org.welvenex.magicapi.core.model.JsonCode;
import org.welvenex.magicapi.websocket.model.WebsocketInfo;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;
import org.welvenex.magicapi.websocket.service.WebsocketInfoMagicResourceStorage;
import org.welvenex.magicapi.websocket.service.WebsocketMagicDynamicRegistry;
import org.welvenex.magicapi.websocket.starter.WebsocketMagicConfig;

class WebsocketEndpointTest {

    /**
     * JUnit creates a new test instance per method, so each test starts with an empty monitor
     * built from the default config.
     */
    EndpointMonitor monitor = new EndpointMonitor(new WebsocketMagicConfig());

    /**
     * Runs only beforeHandshake on a GET to the given path; response, handler and attributes are
     * passed as null, so only the request path is exercised.
     */
    private boolean handshake(String path) throws Exception {
        return new MyHandshakeInterceptor(monitor).beforeHandshake(new ServletServerHttpRequest(new MockHttpServletRequest("GET", path)), null, null, null);
    }

    @Test
    void handshakeNeedsAScriptListeningOnThePath() throws Exception {
        monitor.register("1", "OPEN", "/ws/a", (session, message) -> { });
        monitor.register("2", "TEXT", "/ws/a", (session, message) -> { });
        assertThat(handshake("/ws/a")).isTrue();
        assertThat(handshake("/ws/b")).isFalse();
        // With OPEN dropped, the TEXT registration still listens on /ws/a, so the handshake stays
        // allowed; it fails only once no method of any kind remains.
        monitor.unregister("1", "OPEN", "/ws/a");
        assertThat(handshake("/ws/a")).isTrue();
        monitor.unregister("2", "TEXT", "/ws/a");
        assertThat(handshake("/ws/a")).isFalse();
    }

    @Test
    void byteScriptsGetTheBytesIntact() throws Exception {
        List<Object> received = new ArrayList<>();
        // The listener collects whatever message object it is handed, so the assertion below sees
        // exactly what the handler passed on.
        monitor.register("1", "BYTE", "/ws/a", (session, message) -> received.add(message));
        WebSocketSession session = mock(WebSocketSession.class);
        when(session.getUri()).thenReturn(URI.create("ws://localhost/ws/a?name=Ann"));
        MyWebsocketHandler handler = new MyWebsocketHandler(monitor);
        handler.handleMessage(session, new BinaryMessage(new byte[] {0, 1, -1}));
        // A text frame on the same path must not reach the BYTE listener.
        handler.handleMessage(session, new TextMessage("not bytes"));
        // AssertJ compares arrays by content, so this checks that the one binary payload arrives
        // with every byte, including the signed -1, unchanged.
        assertThat(received).containsExactly(new byte[] {0, 1, -1});
    }

    @Test
    void scriptsNeedAnEndpointAndAMethod() {
        WebsocketInfoMagicResourceStorage storage = new WebsocketInfoMagicResourceStorage();
        WebsocketInfo info = new WebsocketInfo();
        info.setMethod("TEXT");
        // Method set but endpoint missing: validation fails on the endpoint with code 31024.
        assertThat(catchThrowableOfType(InvalidArgumentException.class, () -> storage.validate(info)).getCode())
                .isEqualTo(new JsonCode(31024, "端点不能为空"));
        info.setEndpoint("echo");
        // A space-only method counts as empty, so blank strings are rejected, not just null; both
        // failures share code 31024 and differ only in message.
        info.setMethod(" ");
        assertThat(catchThrowableOfType(InvalidArgumentException.class, () -> storage.validate(info)).getCode())
                .isEqualTo(new JsonCode(31024, "端点方法不能为空"));
    }

    @Test
    void queryIsParsedIntoSingleValues() {
        // Repeated keys keep the first value: room=1&room=2 gives room as "1", and every value is
        // a single string, not a list.
        assertThat(WebsocketMagicDynamicRegistry.parse("name=Ann&room=1&room=2"))
                .isEqualTo(Map.of("name", "Ann", "room", "1"));
    }
}
