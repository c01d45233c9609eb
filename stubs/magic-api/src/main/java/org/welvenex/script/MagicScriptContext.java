// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.script;

import java.util.HashMap;
import java.util.Map;

/**
 * 脚本执行时的变量
 */
public class MagicScriptContext {

	private final Map<String, Object> variables = new HashMap<>();

	private String scriptName;

	public String getScriptName() {
		return scriptName;
	}

	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	public void set(String name, Object value) {
		variables.put(name, value);
	}

	public Map<String, Object> getVariables() {
		return variables;
	}
}
