/*
 * Pairs a typed value with a display label for implementing constants.
 */
package org.welvenex.magicapi.websocket.constant;

public interface IBaseEnum<T> {
    T getValue();

    String getLabel();
}
