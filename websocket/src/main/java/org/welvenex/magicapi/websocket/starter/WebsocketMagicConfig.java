/*
 * Holds settings that Spring Boot binds from properties under the magic-api.websocket prefix:
 * whether scripts run, whether runs are logged, the endpoint path prefix and extra allowed
 * origins.
 */
package org.welvenex.magicapi.websocket.starter;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("magic-api.websocket")
public class WebsocketMagicConfig {

    /**
     * 是否执行websocket脚本
     */
    private boolean enable = true;

    /**
     * 是否打印脚本执行日志
     */
    private boolean log = false;

    /**
     * websocket端点前缀
     */
    private String endpoint = "/ws";

    /**
     * 允许连接的其它来源(Origin)，默认只允许同源
     */
    private String[] allowedOrigins = {};

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Returns the field array itself, not a copy; the empty default adds no origins, so only
     * same-origin connections are allowed.
     */
    public String[] getAllowedOrigins() {
        return allowedOrigins;
    }

    public void setAllowedOrigins(String[] allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }
}
