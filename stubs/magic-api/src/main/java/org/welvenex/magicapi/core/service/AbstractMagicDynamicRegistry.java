// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.welvenex.magicapi.core.event.EventAction;
import org.welvenex.magicapi.core.event.FileEvent;
import org.welvenex.magicapi.core.event.GroupEvent;
import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * 按文件id注册和注销脚本，随文件和分组的事件更新
 */
public abstract class AbstractMagicDynamicRegistry<T extends MagicEntity> {

	private final Map<String, MappingNode<T>> mappings = new ConcurrentHashMap<>();

	private final MagicResourceStorage<T> magicResourceStorage;

	public AbstractMagicDynamicRegistry(MagicResourceStorage<T> magicResourceStorage) {
		this.magicResourceStorage = magicResourceStorage;
	}

	public boolean register(T entity) {
		unregister(entity.getId());
		MappingNode<T> mappingNode = new MappingNode<>(entity, magicResourceStorage.buildMappingKey(entity));
		mappings.put(entity.getId(), mappingNode);
		return register(mappingNode);
	}

	protected abstract boolean register(MappingNode<T> mappingNode);

	protected abstract void unregister(MappingNode<T> mappingNode);

	private void unregister(String id) {
		MappingNode<T> mappingNode = mappings.remove(id);
		if (mappingNode != null) {
			unregister(mappingNode);
		}
	}

	@SuppressWarnings("unchecked")
	private void processEvent(EventAction action, MagicEntity entity) {
		if (action == EventAction.DELETE) {
			unregister(entity.getId());
		} else {
			register((T) entity);
		}
	}

	public void processEvent(FileEvent event) {
		processEvent(event.getAction(), event.getEntity());
	}

	public void processEvent(GroupEvent event) {
		event.getEntities().forEach(entity -> processEvent(event.getAction(), entity));
	}

	public static class MappingNode<T> {

		private final T entity;

		private final String mappingKey;

		public MappingNode(T entity, String mappingKey) {
			this.entity = entity;
			this.mappingKey = mappingKey;
		}

		public T getEntity() {
			return entity;
		}

		public String getMappingKey() {
			return mappingKey;
		}
	}
}
