// Stand-in for the online music SDK: least-recently-used cache that hands evicted values back.
package com.baidu.java;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<K, V> {

    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>(16, 0.75f, true);
    private final int mMaxSize;
    private final int mTrimSize;

    /** Holds up to maxSize entries; trim() drops the trimSize least recently used. */
    public LruCache2(int maxSize, int trimSize) {
        mMaxSize = maxSize;
        mTrimSize = trimSize;
    }

    /** Called with each value pushed out of the cache. */
    public void recycleEldestEntry(V value) {
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized V put(K key, V value) {
        V old = mMap.put(key, value);
        removeEldest(mMap.size() - mMaxSize);
        return old;
    }

    public synchronized V remove(K key) {
        return mMap.remove(key);
    }

    public synchronized int size() {
        return mMap.size();
    }

    public synchronized boolean isEmpty() {
        return mMap.isEmpty();
    }

    /** Empties the cache, handing each value to recycleEldestEntry. */
    public synchronized void evictAll() {
        removeEldest(mMap.size());
    }

    public synchronized void trim() {
        removeEldest(mTrimSize);
    }

    private void removeEldest(int count) {
        Iterator<Map.Entry<K, V>> it = mMap.entrySet().iterator();
        for (int i = 0; i < count && it.hasNext(); i++) {
            V value = it.next().getValue();
            it.remove();
            recycleEldestEntry(value);
        }
    }

    @Override
    public synchronized String toString() {
        return "LruCache2[size=" + mMap.size() + ", maxSize=" + mMaxSize + "]";
    }
}
