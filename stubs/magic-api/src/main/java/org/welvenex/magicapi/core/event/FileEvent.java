// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.event;

import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * 文件保存或删除，type为文件所在目录
 */
public class FileEvent {

	private final String type;

	private final EventAction action;

	private final MagicEntity entity;

	public FileEvent(String type, EventAction action, MagicEntity entity) {
		this.type = type;
		this.action = action;
		this.entity = entity;
	}

	public String getType() {
		return type;
	}

	public EventAction getAction() {
		return action;
	}

	public MagicEntity getEntity() {
		return entity;
	}
}
