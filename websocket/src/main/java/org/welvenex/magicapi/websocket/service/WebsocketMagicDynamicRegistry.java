/*
 * Turns websocket script resources into live socket listeners. On websocket file and group events,
 * the base class decides what to register or unregister. Registration binds the script to the
 * configurer under its id, its uppercased method and a normalized endpoint path. When an event
 * fires, the bound listener builds a fresh script context and runs the script. The context exposes
 * the session, the message, the query parameters, the handshake headers and the remote address.
 */
package org.welvenex.magicapi.websocket.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpHeaders;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.util.UriComponentsBuilder;
import org.welvenex.magicapi.core.config.MagicConfiguration;
import org.welvenex.magicapi.core.event.FileEvent;
import org.welvenex.magicapi.core.event.GroupEvent;
import org.welvenex.magicapi.core.service.AbstractMagicDynamicRegistry;
import org.welvenex.magicapi.core.service.MagicResourceStorage;
import org.welvenex.magicapi.utils.ScriptManager;
import org.welvenex.magicapi.websocket.MyWebSocketConfigurer;
import org.welvenex.magicapi.websocket.model.WebsocketInfo;
import org.welvenex.magicapi.websocket.starter.WebsocketMagicConfig;
import org.welvenex.script.MagicScriptContext;

public class WebsocketMagicDynamicRegistry   extends AbstractMagicDynamicRegistry<WebsocketInfo> {
    private final WebsocketMagicConfig webSocketConfig;

    MyWebSocketConfigurer socket;

    private static final Logger logger = LoggerFactory.getLogger(WebsocketMagicDynamicRegistry.class);


    public WebsocketMagicDynamicRegistry(MagicResourceStorage<WebsocketInfo> magicResourceStorage,WebsocketMagicConfig webSocketConfig,MyWebSocketConfigurer myWebSocketConfigurer) {
        super(magicResourceStorage);

        this.webSocketConfig = webSocketConfig;
        this.socket = myWebSocketConfigurer;
    }


    /**
     * The SpEL condition limits delivery to events whose type is "websocket". The shared
     * base-class handler does the rest.
     */
    @EventListener(condition = "#event.type == 'websocket'")
    public void onFileEvent(FileEvent event) {
        processEvent(event);
    }

    @EventListener(condition = "#event.type == 'websocket'")
    public void onGroupEvent(GroupEvent event) {
        processEvent(event);
    }


    @Override
    public boolean register(WebsocketInfo entity) {
        return super.register(entity);
    }



    @Override
    protected boolean register(MappingNode<WebsocketInfo> mappingNode) {

        final WebsocketInfo websocketInfo = mappingNode.getEntity();
        String scriptName = MagicConfiguration.getMagicResourceService().getScriptName(websocketInfo);
        logger.debug("Webscoket监听注册:[{},{}]",scriptName,  websocketInfo.getMethod());
        try {

            // 传输端点路径
            String fullEndpoint = buildFullPath(websocketInfo.getEndpoint());
            // The group path plus the script path is built here only for the debug log. The
            // listener key uses fullEndpoint.
            String fullPath = MagicConfiguration.getMagicResourceService().getGroupPath(websocketInfo.getGroupId()) + websocketInfo.getPath();

            logger.debug("注册监听端点：{},{}",fullPath,fullEndpoint);

            // 使用OnWebsocketListener注册端点
            socket.register(websocketInfo.getId(),websocketInfo.getMethod().toUpperCase(), fullEndpoint, (session, message) -> {
                callMagicApi(scriptName, websocketInfo, session, message);
            });


        } catch (Exception e) {
            // A failure to bind is only logged, and the method still returns true.
            logger.error("Webscoket:[{}]注册失败", scriptName, e);
        }


        return true;

    }

    private void callMagicApi(String scriptName,WebsocketInfo websocketInfo, WebSocketSession session, Object message) {
        // The enable flag is checked on every invocation, so switching it off stops scripts from
        // running without unregistering them.
        if (!webSocketConfig.isEnable()) {
            return;
        }
        try {
            if (webSocketConfig.isLog()) {
                logger.info("Webscoket:[{}]开始执行", scriptName);
            }

                MagicScriptContext magicScriptContext = new MagicScriptContext();
                magicScriptContext.setScriptName(scriptName);
                magicScriptContext.set("session", session);

                if(message != null){
                    magicScriptContext.set("message",message);
                }


                // A missing URI throws here, and the catch block below logs it instead of letting
                // it reach the socket.
                if(StringUtils.isNotEmpty(Objects.requireNonNull(session.getUri()).getQuery())){
                    magicScriptContext.set("query",parse(session.getUri().getQuery()));
                }

                //header
                HttpHeaders headers = session.getHandshakeHeaders();
                Map<String,Object> header = new HashMap<>();
                // Empty header value lists are skipped. A single value is stored as a plain string
                // and several are kept as a list. For example, Accept [a] becomes "a", while
                // Accept [a, b] stays a list.
                headers.forEach((key,value)->{
                    if(value.isEmpty()) return;
                    if(value.size() >1){
                        header.put(key, value);
                    }else{
                        header.put(key, value.get(0));
                    }
                });

                magicScriptContext.set("header",header);


                //remote
                Map<String,Object> remote = new HashMap<>();
                // InetSocketAddress.getHostName may perform a reverse DNS lookup, which can slow
                // each invocation.
                remote.put("host", Objects.requireNonNull(session.getRemoteAddress()).getHostName());
                remote.put("ip", session.getRemoteAddress().getAddress().getHostAddress());
                remote.put("port", session.getRemoteAddress().getPort());

                magicScriptContext.set("remote",remote);

                // Any exception thrown by the script is caught and logged, so it never closes or
                // fails the socket event.
                ScriptManager.executeScript(websocketInfo.getScript(), magicScriptContext);


        } catch (Exception e) {
            logger.error("Webscoket执行出错", e);
        }finally {
            if (webSocketConfig.isLog()) {
                logger.info("Webscoket:[{}]执行完毕", scriptName);
            }
        }



    }

    //处理query 参数
    public static Map<String,String> parse(String query){

        // toSingleValueMap keeps the first value for each name. For example, "a=1&a=2&b=3" gives
        // {a=1, b=3}.
        return UriComponentsBuilder.newInstance().query(query).build().getQueryParams().toSingleValueMap();

    }




    @Override
    protected void unregister(MappingNode<WebsocketInfo> mappingNode) {
        if(socket== null){
            return;
        }
       WebsocketInfo info = mappingNode.getEntity();
        // The path is built the same way as in register so that removal hits the same registry
        // key.
        String path = buildFullPath(info.getEndpoint());
        logger.debug("注销端点：{}",path);

        socket.unregister(info.getId(),info.getMethod().toUpperCase(),path);
    }


    /**
     * Adds a leading slash and strips one trailing slash. An empty input is returned as it is. For
     * example, "ws/" becomes "/ws".
     */
    private String buildPrefix(String path){

        String endpoint = path;
        String prefix = "";

        if (StringUtils.isEmpty(endpoint)) {
            prefix = endpoint;
        }else{

            if (!endpoint.startsWith("/")) {
                endpoint = "/" + endpoint;
            }

            if(endpoint.endsWith("/")){
                endpoint = endpoint.substring(0, endpoint.length() -1 );
            }

            prefix = endpoint;
        }

        return prefix;

    }

    private String buildFullPath(String path){

        // The configured endpoint is prepended to the script's endpoint. For example, "socket" and
        // "chat/" become "/socket/chat".
        return buildPrefix(webSocketConfig.getEndpoint()) + buildPrefix(path);
    }




}
