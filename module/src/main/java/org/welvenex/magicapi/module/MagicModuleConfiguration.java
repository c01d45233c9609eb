/*
 * Registers the cache and JSON script modules as singleton Spring beans. Each factory method runs
 * only when no bean of its return type already exists, so an application can supply its own
 * instance instead.
 */
package org.welvenex.magicapi.module;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.welvenex.magicapi.module.cache.CacheModule;

@Configuration
@EnableConfigurationProperties
public class MagicModuleConfiguration {

	@Bean
	@ConditionalOnMissingBean
	@Scope("singleton")
	public CacheModule magicCacheModule() {
		return new CacheModule();
	}

	/**
	 * 方便类型转JSON字符串
	 * @return JSONModule
	 */
	@Bean
	@ConditionalOnMissingBean
	@Scope("singleton")
	public JsonModule magicJsonModule() {
		return new JsonModule();
	}
}
