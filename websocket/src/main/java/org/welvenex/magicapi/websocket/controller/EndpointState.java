package org.welvenex.magicapi.websocket.controller;

// 端点状态
public enum EndpointState {
   INITIALIZED,    // 初始化
   REGISTERED,     // 已注册
   PAUSED,        // 暂停(不接受新连接)
   DRAINING,      // 排空(等待现有连接结束)
   UNREGISTERED,  // 已注销
   DESTROYED     // 已销毁
}
