/*
 * Keeps named script caches in three separate concurrent maps, one per eviction policy, so one
 * name can refer to a FIFO, an LRU and a timed cache at once. The fifo, lru and timed overloads
 * fill in the default name "magicapi" and default limits. A cache is created on its first request,
 * and the stored one is returned afterwards. Removing or clearing drops caches from the maps, and
 * timed caches also have their pruning schedule cancelled.
 */
package org.welvenex.magicapi.module.cache;

import java.beans.Transient;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.welvenex.magicapi.core.annotation.MagicModule;
import org.welvenex.script.annotation.Comment;

/**
 * 缓存模块
 *
 */
@MagicModule("cache")
public class CacheModule {

    Map<String, FIFOCacheModule> fifoCacheMap = new ConcurrentHashMap<>();

    Map<String, LRUCacheModule> lruCacheMap = new ConcurrentHashMap<>();

    Map<String, TimedCacheModule> timedCacheMap = new ConcurrentHashMap<>();

    private final String DEFAULT_CACHE_NAME = "magicapi";

    private final int DEFAULT_SIZE = 10000;

    @Transient
    private FIFOCacheModule getFifoCache(String name, int size) {
        // An existing cache is returned as is, so size only matters on first creation: fifo("a",
        // 0) builds a 10000-entry cache, and a later fifo("a", 50) still returns that same cache.
        if(fifoCacheMap.containsKey(name)) {
            return fifoCacheMap.get(name);
        }
        FIFOCacheModule module = new FIFOCacheModule(size < 1 ? DEFAULT_SIZE : size);
        fifoCacheMap.put(name, module);
        return module;
    }

    @Comment("创建FIFO缓存")
    public FIFOCacheModule fifo(@Comment("缓存名称") String name, int size) {
        return getFifoCache(name, size);
    }

    @Comment("创建FIFO缓存")
    public FIFOCacheModule fifo(@Comment("缓存名称") String name) {
        return fifo(name, DEFAULT_SIZE);
    }

    @Comment("创建FIFO缓存")
    public FIFOCacheModule fifo() {
        return fifo(DEFAULT_CACHE_NAME);
    }

    private LRUCacheModule getLRUCache(@Comment("缓存名称") String name, int size) {
        if(lruCacheMap.containsKey(name)) {
            return lruCacheMap.get(name);
        }
        // Same rule as the FIFO path: a size below 1 falls back to DEFAULT_SIZE, and later calls
        // with this name ignore size.
        LRUCacheModule module = new LRUCacheModule(size < 1 ? DEFAULT_SIZE : size);
        lruCacheMap.put(name, module);
        return module;
    }

    @Comment("创建LRU缓存")
    public LRUCacheModule lru(@Comment("缓存名称") String name, int size) {
        return getLRUCache(name, size);
    }

    @Comment("创建LRU缓存")
    public LRUCacheModule lru(@Comment("缓存名称") String name) {
        return lru(name, DEFAULT_SIZE);
    }

    @Comment("创建LRU缓存")
    public LRUCacheModule lru() {
        return lru(DEFAULT_CACHE_NAME);
    }

    @Transient
    private TimedCacheModule getTimedCache(@Comment("缓存名称") String name, long timeout) {
        if(timedCacheMap.containsKey(name)) {
            return timedCacheMap.get(name);
        }
        // A timeout below 1, including the -1 from timed(name), becomes -1 before it is stored as
        // the cache's default entry timeout.
        TimedCacheModule module = new TimedCacheModule(timeout < 1 ? -1 : timeout);
        // 自动清理过期缓存
        module.schedulePrune(5000);
        timedCacheMap.put(name, module);
        return module;
    }

    @Comment("创建时间缓存")
    public TimedCacheModule timed(@Comment("缓存名称") String name, long timeout) {
        return getTimedCache(name, timeout);
    }

    @Comment("创建时间缓存")
    public TimedCacheModule timed(@Comment("缓存名称")String name) {
        return timed(name,-1);
    }

    @Comment("创建时间缓存")
    public TimedCacheModule timed() {
        return timed(DEFAULT_CACHE_NAME);
    }

    @Comment("删除缓存")
    public void removeFIFO(@Comment("缓存名称") String name) {
        fifoCacheMap.remove(name);
    }

    @Comment("删除缓存")
    public void removeLRU(@Comment("缓存名称") String name) {
        lruCacheMap.remove(name);
    }

    @Comment("删除缓存")
    public void removeTimed(@Comment("缓存名称") String name) {
        // Cancelling the prune schedule started at creation stops periodic work on a cache the map
        // no longer reaches. An unknown name yields null and is skipped.
        TimedCacheModule module = timedCacheMap.remove(name);
        if (module != null) {
            module.cancelPruneSchedule();
        }
    }

    @Comment("删除缓存")
    public void removeAll(@Comment("缓存名称") String name) {
        // Clears the name from all three maps. The timed entry goes through removeTimed so its
        // pruning is cancelled too.
        fifoCacheMap.remove(name);
        lruCacheMap.remove(name);
        removeTimed(name);
    }

    @Comment("清空缓存")
    public void clearFIFO() {
        fifoCacheMap.clear();
    }

    @Comment("清空缓存")
    public void clearLRU() {
        lruCacheMap.clear();
    }

    @Comment("清空缓存")
    public void clearTimed() {
        // Schedules are cancelled before the map is cleared, because afterwards these instances
        // can no longer be reached from here.
        timedCacheMap.values().forEach(TimedCacheModule::cancelPruneSchedule);
        timedCacheMap.clear();
    }

    @Comment("清空缓存")
    public void clearAll() {
        fifoCacheMap.clear();
        lruCacheMap.clear();
        clearTimed();
    }
}
