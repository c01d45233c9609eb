/*
 * Tests how WebsocketModule turns script values into text or binary frames and how it adds,
 * removes and closes sessions by key, using a mocked WebSocketSession.
 */
package org.welvenex.magicapi.websocket.module;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

class WebsocketModuleTest {

    WebsocketModule websocket = new WebsocketModule(null);

    WebSocketSession session = mock(WebSocketSession.class);

    @Test
    void sendPicksTheMessageKindFromTheObject() throws Exception {
        // A string goes out as a text frame, a map as its JSON text and a byte array as a binary
        // frame.
        assertThat(websocket.send(session, "hi")).isTrue();
        assertThat(websocket.send(session, Map.of("a", 1))).isTrue();
        assertThat(websocket.send(session, new byte[] {1, 2})).isTrue();
        // Round trip: the byte 3 is encoded to base64, then sent decoded as a one-byte binary
        // frame.
        assertThat(websocket.sendBytesByBase64(session, websocket.bytesToBase64(new byte[] {3}))).isTrue();
        // Null sends nothing and returns false.
        assertThat(websocket.send(session, null)).isFalse();
        ArgumentCaptor<WebSocketMessage> sent = ArgumentCaptor.forClass(WebSocketMessage.class);
        // Exactly four frames, because the null send never reaches sendMessage.
        verify(session, times(4)).sendMessage(sent.capture());
        assertThat(sent.getAllValues()).containsExactly(new TextMessage("hi"), new TextMessage("{\"a\":1}"),
                new BinaryMessage(new byte[] {1, 2}), new BinaryMessage(new byte[] {3}));
    }

    @Test
    void closeDropsAndClosesWhileRemoveOnlyDrops() throws Exception {
        websocket.add("key", session);
        assertThat(websocket.remove("key")).isSameAs(session);
        // remove hands the session back but leaves it open, so close was never called.
        verify(session, times(0)).close();
        websocket.add("key", session);
        // close drops the key and closes the session: get then returns null and close was called
        // once.
        websocket.close("key");
        assertThat(websocket.get("key")).isNull();
        verify(session).close();
    }
}
