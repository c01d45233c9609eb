/*
 * Wraps Hutool's FIFOCache with String keys as the "fifocache" script module. Once capacity is
 * reached, the earliest inserted entry is evicted first. Get, remove and clear only delegate, and
 * set maps onto put with an optional per-entry timeout.
 */
package org.welvenex.magicapi.module.cache;

import cn.hutool.cache.impl.FIFOCache;

import org.welvenex.magicapi.core.annotation.MagicModule;
import org.welvenex.script.annotation.Comment;

@MagicModule("fifocache")
public class FIFOCacheModule extends FIFOCache<String, Object> {


    public FIFOCacheModule(int capacity) {
        super(capacity);
    }

    @Override
    @Comment("创建时间缓存")
    public Object get(@Comment("缓存key") String key) {
        return super.get(key);
    }

    @Override
    @Comment("获取缓存并更新访问时间")
    public Object get(@Comment("缓存key") String key, @Comment("是否更新访问时间") boolean isUpdateAccess) {
        return super.get(key, isUpdateAccess);
    }

    @Comment("设置缓存")
    public void set(@Comment("缓存key") String key,@Comment("缓存value") Object value,@Comment("缓存时间") long timeout) {
        super.put(key, value, timeout);
    }

    @Comment("设置缓存")
    public void set(@Comment("缓存key") String key,@Comment("缓存value") Object value) {
        // When the caller gives no timeout, -1 is passed as the per-entry timeout.
        this.set(key, value,-1);
    }

    @Override
    @Comment("删除缓存")
    public void remove(@Comment("缓存key") String key){
        super.remove(key);
    }

    @Override
    @Comment("清空缓存")
    public void clear(){
        super.clear();
    }

}
