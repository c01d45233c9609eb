// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.modules;

import org.welvenex.script.MagicScriptContext;

/**
 * 每次执行脚本时按上下文取得的模块
 */
public interface DynamicModule<T> {

	T getDynamicModule(MagicScriptContext context);
}
