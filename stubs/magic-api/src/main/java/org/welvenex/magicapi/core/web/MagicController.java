// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.web;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.welvenex.magicapi.core.exception.InvalidArgumentException;
import org.welvenex.magicapi.core.interceptor.RequestInterceptor;
import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.model.Group;
import org.welvenex.magicapi.core.model.JsonBean;
import org.welvenex.magicapi.core.model.MagicEntity;
import org.welvenex.magicapi.core.service.MagicResourceService;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;
import org.welvenex.magicapi.core.servlet.MagicHttpServletResponse;
import org.welvenex.magicapi.utils.ScriptManager;
import org.welvenex.script.MagicScriptContext;

/**
 * 代替编辑器保存分组和文件，并以/api下的路径调用接口脚本
 */
@RestController
public class MagicController {

	private final MagicResourceService magicResourceService;

	private final ObjectProvider<RequestInterceptor> requestInterceptors;

	public MagicController(MagicResourceService magicResourceService, ObjectProvider<RequestInterceptor> requestInterceptors) {
		this.magicResourceService = magicResourceService;
		this.requestInterceptors = requestInterceptors;
	}

	@PostMapping("/magic/resource/{folder}/group")
	public JsonBean<String> saveGroup(@PathVariable String folder, @RequestBody Group group) {
		return new JsonBean<>(1, "success", magicResourceService.saveGroup(folder, group));
	}

	@PostMapping("/magic/resource/{folder}")
	public JsonBean<String> saveFile(@PathVariable String folder, @RequestBody String body) {
		return new JsonBean<>(1, "success", magicResourceService.saveFile(folder, body));
	}

	@DeleteMapping("/magic/resource/{id}")
	public JsonBean<String> delete(@PathVariable String id) {
		magicResourceService.delete(id);
		return new JsonBean<>(1, "success", id);
	}

	@ExceptionHandler(InvalidArgumentException.class)
	public JsonBean<Void> invalid(InvalidArgumentException e) {
		return new JsonBean<>(e.getCode().code(), e.getCode().message());
	}

	/**
	 * Any HTTP method reaches a saved script here, because this stub's ApiInfo has no request
	 * method; magic-api maps each api under its own method and path.
	 */
	@RequestMapping("/api/**")
	public Object api(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String path = request.getRequestURI().substring(request.getContextPath().length() + "/api".length());
		MagicEntity api = magicResourceService.files("api").stream()
				.filter(entity -> path.equals(magicResourceService.getStorage("api").buildMappingKey(entity)))
				.findFirst().orElse(null);
		if (api == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return new JsonBean<>(404, "接口不存在: " + path);
		}
		MagicScriptContext context = new MagicScriptContext();
		context.setScriptName(magicResourceService.getScriptName(api));
		request.getParameterMap().forEach((name, values) -> context.set(name, values[0]));
		for (RequestInterceptor interceptor : requestInterceptors.orderedStream().toList()) {
			Object value = interceptor.preHandle((ApiInfo) api, context, new MagicHttpServletRequest(request), new MagicHttpServletResponse());
			if (value != null && !Boolean.TRUE.equals(value)) {
				return value;
			}
		}
		return new JsonBean<>(1, "success", ScriptManager.executeScript(api.getScript(), context));
	}
}
