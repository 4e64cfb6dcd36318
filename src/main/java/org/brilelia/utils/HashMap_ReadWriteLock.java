/*
 * Wraps a HashMap so every Map method runs under a shared ReentrantReadWriteLock: queries take the
 * read lock and may run in parallel, while changes take the write lock alone. getAndNew adds
 * get-or-create behavior with a check under the read lock followed by a second check under the
 * write lock. getWriteLock exposes the same lock so callers can group several calls into one
 * exclusive section.
 */
package org.brilelia.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 封装HashMap实现支持读写锁的Map
 * <p>
 * 一些说明：
 * <ul>
 * <li>Map 所有的读方法可以并发读.</li>
 * <li>使用ReentrantReadWriteLock的同步锁.</li>
 * <li>只要写锁被一个线程占用,其他线程不能读写.</li>
 * </ul>
 *
 */
public class HashMap_ReadWriteLock<K, V> implements Map<K, V> {
    private HashMap<K, V> fHashMap;
    private ReadWriteLock fLock;

    public HashMap_ReadWriteLock() {
        fHashMap = new HashMap<K, V>();
        fLock = new ReentrantReadWriteLock();
    }

    public HashMap_ReadWriteLock(int initialCapacity, float loadFactor) {
        fHashMap = new HashMap<K, V>(initialCapacity, loadFactor);
        fLock = new ReentrantReadWriteLock();
    }

    public HashMap_ReadWriteLock(int initialCapacity) {
        fHashMap = new HashMap<K, V>(initialCapacity);
        fLock = new ReentrantReadWriteLock();
    }

    public HashMap_ReadWriteLock(Map<? extends K, ? extends V> m) {
        fHashMap = new HashMap<K, V>(m);
        fLock = new ReentrantReadWriteLock();
    }

    /**
     * Because ReentrantReadWriteLock lets the write-lock holder also take the read lock, a caller
     * holding this lock can still call every method here, including the read-only ones.
     */
    public Lock getWriteLock() {
        return fLock.writeLock();
    }

    @Override
    public int size() {
        fLock.readLock().lock();
        try {
            return fHashMap.size();
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public boolean isEmpty() {
        fLock.readLock().lock();
        try {
            return fHashMap.isEmpty();
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsKey(Object key) {
        fLock.readLock().lock();
        try {
            return fHashMap.containsKey(key);
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public boolean containsValue(Object value) {
        fLock.readLock().lock();
        try {
            return fHashMap.containsValue(value);
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public V get(Object key) {
        fLock.readLock().lock();
        try {
            return fHashMap.get(key);
        } finally {
            fLock.readLock().unlock();
        }
    }

    /**
     * 获取KEY对应的VALUE,没有则创建之.
     * <p>
     * 说明
     * 1.Map的Value取得后对锁无关系,也不影向Map接口的锁定.
     * 2.读不到时获取写锁后再读一次,仍没有则创建并放入Map.
     */
    public V getAndNew(K key, IClassCreater<V> aCreater) {
        // 先读
        V result;
        // The read lock must be released before taking the write lock, because
        // ReentrantReadWriteLock cannot upgrade a held read lock and the thread would block
        // forever.
        fLock.readLock().lock();
        try {
            result = fHashMap.get(key);
        } finally {
            fLock.readLock().unlock();
        }
        // A key mapped to null counts as absent here, so a stored null value gets replaced by a
        // newly created object.
        if (result != null) {
            return result;
        }
        // 读到空再写
        fLock.writeLock().lock();
        try {
            // 再读一次
            result = fHashMap.get(key);
            if (result != null) {
                return result;
            }
            // The creator runs while the write lock blocks all readers and writers; if it throws,
            // nothing is put and the lock is still released in finally.
            result = aCreater.createObject();
            fHashMap.put(key, result);
            return result;
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public V put(K key, V value) {
        fLock.writeLock().lock();
        try {
            return fHashMap.put(key, value);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public V remove(Object key) {
        fLock.writeLock().lock();
        try {
            return fHashMap.remove(key);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> t) {
        fLock.writeLock().lock();
        try {
            fHashMap.putAll(t);
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public void clear() {
        fLock.writeLock().lock();
        try {
            fHashMap.clear();
        } finally {
            fLock.writeLock().unlock();
        }
    }

    @Override
    public Set<K> keySet() {
        fLock.readLock().lock();
        try {
            // Only fetching the view is locked; iterating the returned set later runs unlocked
            // unless the caller holds the write lock from getWriteLock. The same holds for values
            // and entrySet.
            return fHashMap.keySet();
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public Collection<V> values() {
        fLock.readLock().lock();
        try {
            return fHashMap.values();
        } finally {
            fLock.readLock().unlock();
        }
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        fLock.readLock().lock();
        try {
            return fHashMap.entrySet();
        } finally {
            fLock.readLock().unlock();
        }
    }

}
