/*
 * Sets up the WebSocket plugin as a Spring configuration: it turns on Spring WebSocket support,
 * binds WebsocketMagicConfig from application properties and registers the plugin's beans. One
 * EndpointMonitor built from that config is injected into both the module and the configurer, so
 * they share the same endpoint state. The dynamic registry is wired from the resource storage, the
 * config and the configurer.
 */
package org.welvenex.magicapi.websocket.starter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.core.annotation.Order;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.welvenex.magicapi.core.config.MagicPluginConfiguration;
import org.welvenex.magicapi.core.model.Plugin;
import org.welvenex.magicapi.websocket.MyWebSocketConfigurer;
import org.welvenex.magicapi.websocket.module.WebsocketModule;
import org.welvenex.magicapi.websocket.service.EndpointMonitor;
import org.welvenex.magicapi.websocket.service.WebsocketInfoMagicResourceStorage;
import org.welvenex.magicapi.websocket.service.WebsocketMagicDynamicRegistry;

@EnableWebSocket
@Configuration
@EnableConfigurationProperties({WebsocketMagicConfig.class})
@Order(1001)
@Import({MyWebSocketConfigurer.class})
public class WebsocketMagicAPIConfiguration implements MagicPluginConfiguration {

    // Comes in through the constructor and is passed to both the endpoint monitor and the dynamic
    // registry.
    private final WebsocketMagicConfig config;

    public WebsocketMagicAPIConfiguration(WebsocketMagicConfig config) {
        this.config = config;
    }


    // Spring beans are singletons by default, so the explicit scope changes nothing. Each bean
    // marked @ConditionalOnMissingBean is skipped when the application already defines a bean of
    // that type, and the application's bean is used in its place.
    @Bean
    @ConditionalOnMissingBean
    @Scope("singleton")
    public EndpointMonitor endpointMonitor() {
        return new EndpointMonitor(config);
    }
    
    @Bean
    @ConditionalOnMissingBean
    public WebsocketModule websocketModule(EndpointMonitor endpointMonitor) {
        return new WebsocketModule(endpointMonitor);
    }

    @Bean
    @ConditionalOnMissingBean
    public MyWebSocketConfigurer myWebSocketConfigurer(EndpointMonitor endpointManager) {
        return new MyWebSocketConfigurer(endpointManager);
    }

    @Bean
    @ConditionalOnMissingBean
    public WebsocketInfoMagicResourceStorage websocketInfoMagicResourceStorage() {
        return new WebsocketInfoMagicResourceStorage();
    }
    // Built only after its storage and configurer beans exist, because Spring resolves both
    // parameters before calling this method.
    @Bean
    @ConditionalOnMissingBean
    public WebsocketMagicDynamicRegistry websocketMagicDynamicRegistry(WebsocketInfoMagicResourceStorage websocketInfoMagicResourceStorage, MyWebSocketConfigurer myWebSocketConfigurer) {
        return new WebsocketMagicDynamicRegistry(websocketInfoMagicResourceStorage, config, myWebSocketConfigurer);
    }
    
    // Gives the plugin's display name, its key and the script file that carries its front-end
    // code.
    @Override
    public Plugin plugin() {
        return new Plugin("Websocket", "MagicWebsocket", "magic-websocket.1.0.0.iife.js");
    }
    
}
