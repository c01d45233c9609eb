// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationEventPublisher;
import org.welvenex.magicapi.core.event.EventAction;
import org.welvenex.magicapi.core.event.FileEvent;
import org.welvenex.magicapi.core.event.GroupEvent;
import org.welvenex.magicapi.core.model.Group;
import org.welvenex.magicapi.core.model.MagicEntity;
import org.welvenex.magicapi.utils.JsonUtils;

/**
 * 分组和文件按目录保存在内存中，保存和删除时发布事件
 */
public class MagicResourceService {

	private final Map<String, MagicResourceStorage<MagicEntity>> storages = new HashMap<>();

	private final Map<String, Map<String, Group>> groups = new ConcurrentHashMap<>();

	private final Map<String, Map<String, MagicEntity>> files = new ConcurrentHashMap<>();

	private final ApplicationEventPublisher publisher;

	@SuppressWarnings("unchecked")
	public MagicResourceService(List<MagicResourceStorage<?>> storages, ApplicationEventPublisher publisher) {
		this.publisher = publisher;
		storages.forEach(storage -> {
			storage.setMagicResourceService(this);
			this.storages.put(storage.folder(), (MagicResourceStorage<MagicEntity>) storage);
		});
	}

	public MagicResourceStorage<MagicEntity> getStorage(String folder) {
		return storages.get(folder);
	}

	private static <V> Map<String, V> inFolder(Map<String, Map<String, V>> byFolder, String folder) {
		return byFolder.computeIfAbsent(folder, key -> new ConcurrentHashMap<>());
	}

	public Collection<MagicEntity> files(String folder) {
		return inFolder(files, folder).values();
	}

	private Group getGroup(String groupId) {
		return groupId == null ? null : groups.values().stream().map(map -> map.get(groupId)).filter(Objects::nonNull).findFirst().orElse(null);
	}

	public String getGroupPath(String groupId) {
		Group group = getGroup(groupId);
		return group == null || group.path() == null ? "" : group.path();
	}

	public String getScriptName(MagicEntity entity) {
		Group group = getGroup(entity.getGroupId());
		return (group == null ? "" : group.name()) + "/" + entity.getName();
	}

	private List<MagicEntity> groupFiles(String folder, String groupId) {
		return files(folder).stream().filter(entity -> groupId.equals(entity.getGroupId())).toList();
	}

	public String saveGroup(String folder, Group group) {
		Group saved = new Group(group.id() == null ? UUID.randomUUID().toString() : group.id(), group.name(), group.path());
		inFolder(groups, folder).put(saved.id(), saved);
		publisher.publishEvent(new GroupEvent(folder, EventAction.SAVE, saved, groupFiles(folder, saved.id())));
		return saved.id();
	}

	public String saveFile(String folder, String json) {
		MagicResourceStorage<MagicEntity> storage = getStorage(folder);
		MagicEntity entity = JsonUtils.readValue(json, storage.magicClass());
		if (entity.getId() == null) {
			entity.setId(UUID.randomUUID().toString());
		}
		storage.validate(entity);
		inFolder(files, folder).put(entity.getId(), entity);
		publisher.publishEvent(new FileEvent(folder, EventAction.SAVE, entity));
		return entity.getId();
	}

	public void delete(String id) {
		files.forEach((folder, map) -> {
			MagicEntity entity = map.remove(id);
			if (entity != null) {
				publisher.publishEvent(new FileEvent(folder, EventAction.DELETE, entity));
			}
		});
		groups.forEach((folder, map) -> {
			Group group = map.remove(id);
			if (group != null) {
				List<MagicEntity> entities = groupFiles(folder, id);
				entities.forEach(entity -> files(folder).remove(entity));
				publisher.publishEvent(new GroupEvent(folder, EventAction.DELETE, group, entities));
			}
		});
	}
}
