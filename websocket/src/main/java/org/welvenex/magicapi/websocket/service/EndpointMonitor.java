/*
 * Keeps a registry of script listeners keyed by URI path, then event method, then listener id, and
 * dispatches open, text, binary and close events to them. Each event handler takes the path from
 * the session's handshake URI and looks up the listener map for that path and event type. Each
 * listener in that map is called with the session and the message. Writes go through one lock, so
 * nested maps are created and pruned without races. Reads rely on the concurrent maps alone. A
 * separate map tracks `javax.websocket` sessions per endpoint for connection counting.
 */
package org.welvenex.magicapi.websocket.service;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.socket.WebSocketSession;
import org.welvenex.magicapi.websocket.MyWebSocketConfigurer;
import org.welvenex.magicapi.websocket.constant.WebsocketListenerType;
import org.welvenex.magicapi.websocket.starter.WebsocketMagicConfig;

public class EndpointMonitor implements WebsocketListener {

	Logger logger = LoggerFactory.getLogger(MyWebSocketConfigurer.class);

	WebsocketMagicConfig config;

	// 存储所有注册的端点
	private final Map<String, ConcurrentHashMap<String,ConcurrentHashMap<String, OnWebsocketListener>>> onListeners = new ConcurrentHashMap<>();

	// 线程安全锁
	private final Lock registryLock = new ReentrantLock();

	/**
	 * Keys are the endpoint path joined to the session id with a dash, so the same session id can
	 * appear under several endpoints.
	 */
	private final Map<String,Session> sessions = new ConcurrentHashMap();

	public EndpointMonitor(WebsocketMagicConfig config) {
		this.config = config;
	}


	public WebsocketMagicConfig getConfig() {
		return config;
	}
	public void addSession(String endpointPath, Session session) {
		// 添加会话逻辑
		sessions.put(endpointPath+"-"+session.getId(), session);
	}

	public void removeSession(Session session) {
		// 移除会话逻辑
		sessions.values().removeIf(s -> s.getId().equals(session.getId()) );
	}

	public int getActiveConnections(String endpointPath) {
		// 返回会话数量
		return (int) sessions.keySet().stream().filter(k -> k.startsWith(endpointPath)).count();
	}


	public void onOpen(WebSocketSession session){
		// The handshake URI must be present; a session without one throws a NullPointerException
		// before any listener runs.
		String path = Objects.requireNonNull(session.getUri()).getPath();
		ConcurrentHashMap<String, OnWebsocketListener> listeners = getListeners(WebsocketListenerType.OPEN.getValue(), path);
		if(listeners == null || listeners.isEmpty()){
			return;
		}
		// Iterating a ConcurrentHashMap is weakly consistent, so a register or unregister running
		// at the same time does not throw here.
		listeners.forEach((k,v)->{
			// Open carries no payload, so listeners receive a null message.
			v.onListen(session,null);
		});
	}

	public void onText(WebSocketSession session, String message){
		String path = Objects.requireNonNull(session.getUri()).getPath();
		ConcurrentHashMap<String, OnWebsocketListener> listeners = getListeners(WebsocketListenerType.TEXT.getValue(), path);
		if(listeners == null || listeners.isEmpty()){
			return;
		}
		listeners.forEach((k,v)->{
			v.onListen(session,message);
		});
	}
	public void onByte(WebSocketSession session, byte[] message){
		String path = Objects.requireNonNull(session.getUri()).getPath();
		ConcurrentHashMap<String, OnWebsocketListener> listeners = getListeners(WebsocketListenerType.BYTE.getValue(), path);
		if(listeners == null || listeners.isEmpty()){
			return;
		}
		listeners.forEach((k,v)->{
			// The raw byte array is passed through as the message object.
			v.onListen(session,message);
		});
	}

	public void onClose(WebSocketSession session){
		String path = Objects.requireNonNull(session.getUri()).getPath();
		ConcurrentHashMap<String, OnWebsocketListener> listeners = getListeners(WebsocketListenerType.CLOSE.getValue(), path);
		if(listeners == null || listeners.isEmpty()){
			return;
		}
		listeners.forEach((k,v)->{
			// Close, like open, passes a null message.
			v.onListen(session,null);
		});
	}


	/**
	 * Nested maps are created on first use while the lock is held. Without the lock, two
	 * registrations for a new path could each put a fresh map, and one listener would be lost.
	 * Registering an existing id under the same path and method replaces its listener.
	 */
	public void register(String id,String method, String path, OnWebsocketListener listener) {
		registryLock.lock();
		try {

			if(!onListeners.containsKey(path)){
				onListeners.put(path, new ConcurrentHashMap<>());
			}
			ConcurrentHashMap<String, ConcurrentHashMap<String, OnWebsocketListener>> map =
					onListeners.get(path);
			if(!map.containsKey(method)){
				map.put(method, new ConcurrentHashMap<>());
			}
			ConcurrentHashMap<String, OnWebsocketListener> listeners = map.get(method);
			listeners.put(id, listener);
		} catch (Exception e) {
			throw new RuntimeException("Failed to register WebSocket endpoint: " + path, e);
		} finally {
			registryLock.unlock();
		}

	}

	/**
	 * Unknown paths or methods return silently. After removal, any emptied method map is pruned,
	 * and then any emptied path map, so the registry holds no empty inner maps.
	 */
	public void unregister(String id,String method, String path) {
		registryLock.lock();
		try {

			if(!onListeners.containsKey(path)){
				return;
			}
			ConcurrentHashMap<String, ConcurrentHashMap<String, OnWebsocketListener>> map =
					onListeners.get(path);
			if(!map.containsKey(method)){
				return;
			}
			ConcurrentHashMap<String, OnWebsocketListener> listeners = map.get(method);
			listeners.remove(id);
			// 没有脚本监听的路径不再允许握手
			if (listeners.isEmpty()) {
				map.remove(method);
			}
			if (map.isEmpty()) {
				onListeners.remove(path);
			}
		} catch (Exception e) {
			throw new RuntimeException("Failed to register WebSocket endpoint: " + path, e);
		} finally {
			registryLock.unlock();
		}
	}



	/**
	 * Because unregister prunes empty maps, a present path normally has at least one method with
	 * at least one listener.
	 */
	public boolean containsAnyListener(String path){
		return onListeners.containsKey(path) && !onListeners.get(path).isEmpty();
	}

	/**
	 * Returns null when the path, the method or the listener set is missing or empty, so callers
	 * only need a null check. Otherwise it returns the live registry map, not a copy.
	 */
	public ConcurrentHashMap<String,OnWebsocketListener> getListeners(String method, String path){
		if(!onListeners.containsKey(path))
			return null;

		if(!onListeners.get(path).containsKey(method))
			return null;

		if( onListeners.get(path).get(method).isEmpty())
			return null;

		return onListeners.get(path).get(method);
	}


}
