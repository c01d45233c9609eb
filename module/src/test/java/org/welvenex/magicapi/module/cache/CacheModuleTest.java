/*
 * Checks the cache module's named caches. fifo, lru and timed return caches built on the Hutool
 * cache classes and keyed by name. A later call with the same name gets the same instance until
 * removeAll or clearLRU drops or empties it.
 */
package org.welvenex.magicapi.module.cache;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class CacheModuleTest {

    CacheModule cache = new CacheModule();

    @Test
    void fifoDropsTheOldestAndLruTheLeastRecentlyRead() {
        FIFOCacheModule fifo = cache.fifo("fifo", 2);
        LRUCacheModule lru = cache.lru("lru", 2);
        // Both caches hold 2 entries. After a is read and c is added, the LRU cache evicts b,
        // since a was just read. The FIFO cache, which ignores reads, evicts a instead.
        for (var module : new cn.hutool.cache.impl.AbstractCache[] {fifo, lru}) {
            module.put("a", 1);
            module.put("b", 2);
            module.get("a");
            module.put("c", 3);
        }
        assertThat(fifo.get("a")).isNull();
        assertThat(fifo.get("b")).isEqualTo(2);
        assertThat(lru.get("a")).isEqualTo(1);
        assertThat(lru.get("b")).isNull();
    }

    @Test
    void timedEntriesExpireAfterTheirTimeout() throws InterruptedException {
        // The cache timeout of 50 ms has passed by the 150 ms check. The entry with its own 500 ms
        // timeout survives, and a timed cache made without a timeout keeps its entry.
        TimedCacheModule timed = cache.timed("timed", 50);
        timed.set("cache timeout", 1);
        timed.set("own timeout", 2, 500);
        cache.timed("forever").set("no timeout", 3);
        Thread.sleep(150);
        assertThat(timed.get("cache timeout")).isNull();
        assertThat(timed.get("own timeout")).isEqualTo(2);
        assertThat(cache.timed("forever").get("no timeout")).isEqualTo(3);
    }

    @Test
    void aNameKeepsItsCacheUntilTheCacheIsDropped() {
        // A capacity of 0 gives the default capacity of 10000, and a later call by name returns
        // the same cache.
        assertThat(cache.lru("same", 0)).isSameAs(cache.lru("same"));
        assertThat(cache.lru("same").capacity()).isEqualTo(10000);
        cache.fifo("dropped").set("k", "v");
        cache.lru("dropped").set("k", "v");
        TimedCacheModule timed = cache.timed("dropped");
        timed.set("k", "v");
        // removeAll drops the name from all three kinds and cancels the timed cache's prune job;
        // later calls build new, empty caches.
        cache.removeAll("dropped");
        assertThat(((Future<?>) ReflectionTestUtils.getField(timed, "pruneJobFuture")).isCancelled()).isTrue();
        assertThat(cache.fifo("dropped").isEmpty()).isTrue();
        cache.lru("cleared").set("k", "v");
        // clearLRU empties the lru caches that already exist.
        cache.clearLRU();
        assertThat(cache.lru("cleared").isEmpty()).isTrue();
        assertThat(cache.lru("dropped").isEmpty()).isTrue();
    }
}
