// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.service;

import org.welvenex.magicapi.core.model.MagicEntity;

/**
 * 一类脚本文件的存储，以folder区分
 */
public interface MagicResourceStorage<T extends MagicEntity> {

	String folder();

	Class<T> magicClass();

	void validate(T entity);

	String buildMappingKey(T entity);

	void setMagicResourceService(MagicResourceService magicResourceService);
}
