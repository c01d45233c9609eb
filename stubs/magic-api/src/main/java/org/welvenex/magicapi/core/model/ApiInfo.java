// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.model;

/**
 * 接口脚本，保存在api目录
 */
public class ApiInfo extends MagicEntity {
}
