/*
 * Lists the four connection events a script listener can handle. Each pairs a string code,
 * returned by getValue, with a Chinese display label, returned by getLabel.
 */
package org.welvenex.magicapi.websocket.constant;

public enum WebsocketListenerType implements IBaseEnum<String> {
    OPEN("OPEN", "打开"),
    TEXT("TEXT", "文本"),
    CLOSE("CLOSE", "关闭"),
    BYTE("BYTE", "字节");

    private String code;
    private String msg;


    WebsocketListenerType(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String getValue() {
        return code;
    }

    @Override
    public String getLabel() {
        return msg;
    }
}
