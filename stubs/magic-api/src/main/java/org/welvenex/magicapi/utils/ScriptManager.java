// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;
import org.welvenex.magicapi.modules.DynamicModule;
import org.welvenex.script.MagicScriptContext;

/**
 * 在Nashorn上执行脚本，脚本作为函数体执行，return的值即为结果
 */
public class ScriptManager {

	private static final ScriptEngine ENGINE = new NashornScriptEngineFactory().getScriptEngine();

	/**
	 * 以MagicModule的名称放入脚本的模块
	 */
	public static final Map<String, Object> MODULES = new ConcurrentHashMap<>();

	public static Object executeScript(String script, MagicScriptContext context) throws ScriptException {
		Bindings bindings = ENGINE.createBindings();
		MODULES.forEach((name, module) -> bindings.put(name, module instanceof DynamicModule<?> dynamic ? dynamic.getDynamicModule(context) : module));
		bindings.putAll(context.getVariables());
		if (context.getScriptName() != null) {
			bindings.put(ScriptEngine.FILENAME, context.getScriptName());
		}
		return ENGINE.eval("(function() {" + script + "\n})()", bindings);
	}
}
