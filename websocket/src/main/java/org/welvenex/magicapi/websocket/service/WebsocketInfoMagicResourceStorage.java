/*
 * Stores websocket script resources in the "websocket" folder. Before saving, it rejects entries
 * with a blank endpoint or blank method. It builds each mapping key from the entity together with
 * the path of its group.
 */
package org.welvenex.magicapi.websocket.service;

import org.welvenex.magicapi.core.model.JsonCode;
import org.welvenex.magicapi.core.service.AbstractPathMagicResourceStorage;
import org.welvenex.magicapi.websocket.model.WebsocketInfo;

public class WebsocketInfoMagicResourceStorage extends AbstractPathMagicResourceStorage<WebsocketInfo> {
    /**
     * Both error codes share the number 31024 and differ only in their message.
     */
    JsonCode WEBSOCKET_ENDPOINT_NOT_NULL = new JsonCode(31024, "端点不能为空");
    JsonCode WEBSOCKET_ENDPOINT_METHOD = new JsonCode(31024, "端点方法不能为空");





    @Override
    public String folder() {
        return "websocket";
    }

    @Override
    public Class<WebsocketInfo> magicClass() {
        return WebsocketInfo.class;
    }

    @Override
    public void validate(WebsocketInfo entity) {
        notBlank(entity.getEndpoint(), WEBSOCKET_ENDPOINT_NOT_NULL);
        notBlank(entity.getMethod(),WEBSOCKET_ENDPOINT_METHOD);
    }


    @Override
    public String buildMappingKey(WebsocketInfo websocketScript){
        // The group path is looked up through the resource service, so an entity is keyed under
        // the group it currently belongs to.
        return buildMappingKey(websocketScript, magicResourceService.getGroupPath(websocketScript.getGroupId()));
    }



}
