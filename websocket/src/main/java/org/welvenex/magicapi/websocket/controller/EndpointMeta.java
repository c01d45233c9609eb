/*
 * Tracks whether an endpoint is active and how many connections it has, with increment and
 * decrement calls keeping the count. gracefulShutdown clears the active flag and returns a future
 * that completes once that count reaches zero.
 */
package org.welvenex.magicapi.websocket.controller;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

// 端点元数据
public class EndpointMeta {
   private String path;
   private Class<?> endpointClass;

   private volatile boolean active = true;
   private long registerTime;
   private long lastAccessTime;


   // 连接计数器
   private AtomicInteger connections = new AtomicInteger(0);

   public int incrementAndGetConnections() {
      return connections.incrementAndGet();
   }

   public int decrementAndGetConnections() {
      return connections.decrementAndGet();
   }

   // 优雅停止端点
   public CompletableFuture<Void> gracefulShutdown() {
      active = false;

      // 等待所有连接关闭
      return CompletableFuture.runAsync(() -> {
         // Polls once a second on CompletableFuture's default async executor. A count at zero or
         // below ends the wait.
         while (connections.get() > 0) {
            try {
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
            }
         }
      });
   }
}
