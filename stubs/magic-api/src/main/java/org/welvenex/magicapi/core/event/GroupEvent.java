// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.event;

import java.util.List;

import org.welvenex.magicapi.core.model.Group;
import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * 分组保存或删除，带着分组下的文件，type为分组所在目录
 */
public class GroupEvent {

	private final String type;

	private final EventAction action;

	private final Group group;

	private final List<MagicEntity> entities;

	public GroupEvent(String type, EventAction action, Group group, List<MagicEntity> entities) {
		this.type = type;
		this.action = action;
		this.group = group;
		this.entities = entities;
	}

	public String getType() {
		return type;
	}

	public EventAction getAction() {
		return action;
	}

	public Group getGroup() {
		return group;
	}

	public List<MagicEntity> getEntities() {
		return entities;
	}
}
