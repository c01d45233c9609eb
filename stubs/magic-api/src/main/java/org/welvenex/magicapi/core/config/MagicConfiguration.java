// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.config;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.welvenex.magicapi.core.annotation.MagicModule;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.service.AbstractPathMagicResourceStorage;
import org.welvenex.magicapi.core.service.MagicResourceService;
import org.welvenex.magicapi.core.service.MagicResourceStorage;
import org.welvenex.magicapi.core.web.MagicController;
import org.welvenex.magicapi.utils.ScriptManager;

/**
 * 启动宿主：资源服务、接口存储、脚本模块和插件
 */
@AutoConfiguration
@Import(MagicController.class)
public class MagicConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(MagicConfiguration.class);

	private static MagicResourceService magicResourceService;

	public static MagicResourceService getMagicResourceService() {
		return magicResourceService;
	}

	@Bean
	public MagicResourceService magicResourceService(List<MagicResourceStorage<?>> storages, ApplicationEventPublisher publisher) {
		magicResourceService = new MagicResourceService(storages, publisher);
		return magicResourceService;
	}

	@Bean
	public AbstractPathMagicResourceStorage<ApiInfo> apiInfoMagicResourceStorage() {
		return new AbstractPathMagicResourceStorage<>() {
			@Override
			public String folder() {
				return "api";
			}

			@Override
			public Class<ApiInfo> magicClass() {
				return ApiInfo.class;
			}

			// This stub checks nothing, so an api with a blank path or script is stored;
			// magic-api's own api storage rejects a blank method, path or script with an error
			// code.
			@Override
			public void validate(ApiInfo entity) {
			}
		};
	}

	@Bean
	public SmartInitializingSingleton magicModulesAndPlugins(ApplicationContext context, ObjectProvider<MagicPluginConfiguration> plugins) {
		return () -> {
			context.getBeansWithAnnotation(MagicModule.class).forEach((beanName, module) ->
					ScriptManager.MODULES.put(context.findAnnotationOnBean(beanName, MagicModule.class).value(), module));
			plugins.forEach(plugin -> logger.info("已加载插件: {}", plugin.plugin()));
		};
	}
}
