// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.service;

import org.welvenex.magicapi.core.exception.InvalidArgumentException;
import org.welvenex.magicapi.core.model.JsonCode;
import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * 以分组路径加文件路径为映射key的存储
 */
public abstract class AbstractPathMagicResourceStorage<T extends MagicEntity> implements MagicResourceStorage<T> {

	protected MagicResourceService magicResourceService;

	@Override
	public void setMagicResourceService(MagicResourceService magicResourceService) {
		this.magicResourceService = magicResourceService;
	}

	@Override
	public String buildMappingKey(T entity) {
		return buildMappingKey(entity, magicResourceService.getGroupPath(entity.getGroupId()));
	}

	public String buildMappingKey(T entity, String groupPath) {
		return groupPath + entity.getPath();
	}

	protected void notBlank(String value, JsonCode code) {
		if (value == null || value.isBlank()) {
			throw new InvalidArgumentException(code);
		}
	}
}
