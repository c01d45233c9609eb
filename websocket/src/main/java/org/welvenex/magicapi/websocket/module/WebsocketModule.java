/*
 * Exposes WebSocket operations to scripts as the "websocket" module. Scripts can send text, JSON
 * or binary frames to a session, broadcast to open sessions on the same path, convert Base64,
 * parse JSON, and store sessions under keys through the static WsSessionManager. send and
 * sendBytesByBase64 catch any exception, log its message and return false. Dynamic lookups return
 * this same instance, so no per-script state is kept here.
 */
package org.welvenex.magicapi.websocket.module;

import java.util.Base64;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.welvenex.magicapi.core.annotation.MagicModule;
import org.welvenex.magicapi.modules.DynamicModule;
import org.welvenex.magicapi.utils.JsonUtils;
import org.welvenex.magicapi.websocket.WsSessionManager;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;
import org.welvenex.script.MagicScriptContext;
import org.welvenex.script.annotation.Comment;
import org.welvenex.script.functions.DynamicAttribute;

@MagicModule("websocket")
public class WebsocketModule implements DynamicAttribute<WebsocketModule, WebsocketModule>, DynamicModule<WebsocketModule> {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    public WebsocketModule(EndpointMonitor endpointMonitor) {
        this.endpointMonitor = endpointMonitor;
    }

    EndpointMonitor endpointMonitor;

    @Comment(value = "发送数据")
    public boolean send(
            @Comment(name = "session", value = "session") WebSocketSession session,
            @Comment(name = "obj", value = "消息") Object obj) {

        try {
            // The order of the type checks matters. null gives false, a String is sent as it is, a
            // Map or Class is serialized to compact JSON text, and anything else is cast to
            // byte[]. For example, an Integer fails the cast, the exception is caught below, and
            // the method returns false.
            if (obj == null) {
                return false;
            }
            if (obj instanceof String) {
                session.sendMessage(new TextMessage(obj.toString()));
                return true;
            }
            if (obj instanceof Map || obj instanceof Class) {
                session.sendMessage(new TextMessage(Objects.requireNonNull(JsonUtils.toJsonStringWithoutPretty(obj))));
                return true;
            }
            session.sendMessage(new BinaryMessage((byte[]) obj));
            return true;
        } catch (Exception e) {
            logger.error("发送WebSocket消息失败: {}", e.getMessage());
            return false;
        }

    }

    @Comment(value = "发送数据")
    public boolean sendBytesByBase64(
            @Comment(name = "session", value = "session") WebSocketSession session,
            @Comment(name = "base64Str", value = "base64字符串") String base64Str) {

        try {
            // Malformed Base64 makes the decoder throw IllegalArgumentException, which the catch
            // turns into false just like a failed send.
            if (base64Str == null) {
                return false;
            }
            session.sendMessage(new BinaryMessage(base64ToBytes(base64Str)));
            return true;
        } catch (Exception e) {
            logger.error("发送WebSocket消息失败: {}", e.getMessage());
            return false;
        }

    }

    @Comment(value = "base64转字节")
    public byte[] base64ToBytes(@Comment(name = "base64", value = "base64") String base64) {
        return Base64.getDecoder().decode(base64);
    }

    @Comment(value = "字节转base64")
    public String bytesToBase64(@Comment(name = "base64", value = "base64") byte[] bytes) {
        // Uses standard Base64 with padding; for example, the bytes {1,2,3} encode to "AQID".
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Comment(value = "广播")
    public boolean broadcast(
            @Comment(name = "session", value = "session") WebSocketSession session,
            @Comment(name = "message", value = "消息") Object message) {
        // Only sessions whose URI path equals the sender's path are targeted, and the sender
        // itself is included while it is open. distinct drops any session listed twice under
        // equals.
        String path = Objects.requireNonNull(session.getUri()).getPath();
        // reduce visits every filtered element, so each send is attempted even after an earlier
        // one fails. With no matching sessions the result is the identity, true; with three
        // targets where one send fails, it is false.
        return WsSessionManager.sessions().stream().distinct()
                .filter(other -> other.isOpen() && path.equals(Objects.requireNonNull(other.getUri()).getPath()))
                .map(other -> send(other, message))
                .reduce(true, Boolean::logicalAnd);
    }

    @Override
    public WebsocketModule getDynamicModule(MagicScriptContext context) {
        // Every context and every attribute name resolve to this single instance.
        return this;
    }

    @Override
    public WebsocketModule getDynamicAttribute(String name) {
        return this;
    }

    @Comment(value = "添加")
    public void add(
            @Comment(name = "key", value = "标识连接的唯一key，多连接交互时建议在onOpen前段传递uuid") String key,
            @Comment(name = "session", value = "session") WebSocketSession session) {
        // Storage goes through the static WsSessionManager, so a key added here is visible to
        // every caller of that manager.
        WsSessionManager.add(key, session);
    }

    @Comment(value = "移除并返回session，只是从连接映射中移除并未真正关闭连接，如果需要关闭连接请使用close")
    public WebSocketSession remove(
            @Comment(name = "key", value = "标识连接的唯一key，多连接交互时建议在onOpen前段传递uuid") String key) {
        return WsSessionManager.remove(key);
    }

    @Comment(value = "删除并同步关闭连接")
    public void close(
            @Comment(name = "key", value = "标识连接的唯一key，多连接交互时建议在onOpen前段传递uuid") String key) {
        WsSessionManager.removeAndClose(key);
    }

    @Comment(value = "删除并同步关闭连接")
    public WebSocketSession get(
            @Comment(name = "key", value = "标识连接的唯一key，多连接交互时建议在onOpen前段传递uuid") String key) {
        return WsSessionManager.get(key);
    }

    @Comment(value = "解析json参数")
    public Map parse(@Comment(name = "json", value = "json字符串") String json) {
        // Returns a raw Map read by JsonUtils, the reverse of the JSON text that send produces for
        // a Map argument.
        return JsonUtils.readValue(json, Map.class);
    }


}
