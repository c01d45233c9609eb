/*
 * Exposes JSON helpers to scripts under the module name "json", delegating serialization and
 * object parsing to Hutool's JSONUtil.
 */
package org.welvenex.magicapi.module;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.welvenex.magicapi.core.annotation.MagicModule;
import org.welvenex.script.annotation.Comment;

/**
 * 内置的json方法
 *
 */
@MagicModule("json")
public class JsonModule {

	@Comment("toJson")
	public String toJson(Object obj){
		return JSONUtil.toJsonStr(obj);
	}

	@Comment("parse")
	public JSONObject parse(String json){
		return JSONUtil.parseObj(json);
	}

}
