// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.interceptor;

import org.welvenex.magicapi.core.model.ApiInfo;
import org.welvenex.magicapi.core.servlet.MagicHttpServletRequest;
import org.welvenex.magicapi.core.servlet.MagicHttpServletResponse;
import org.welvenex.script.MagicScriptContext;

/**
 * 接口执行前调用，返回null或true时继续执行，否则以返回值作为响应
 */
public interface RequestInterceptor {

	default Object preHandle(ApiInfo info, MagicScriptContext context, MagicHttpServletRequest request, MagicHttpServletResponse response) throws Exception {
		return null;
	}
}
