/*
 * Stored websocket script: the MagicEntity fields plus the endpoint it listens on and the event
 * method that triggers it.
 */
package org.welvenex.magicapi.websocket.model;

import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * websocket脚本：监听的端点和方法(OPEN、TEXT、BYTE、CLOSE)
 */
public class WebsocketInfo extends MagicEntity {

    private String endpoint;

    /**
     * The storage's validate rejects a null or blank value here with code 31024.
     */
    private String method;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
