// Part of the stand-in for the magic-api host (stubs/magic-api), written from the plug-ins that call it.
package org.welvenex.magicapi.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 脚本模块，以value为名放入脚本
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface MagicModule {

	String value();
}
