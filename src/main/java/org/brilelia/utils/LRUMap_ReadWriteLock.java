/*
 * Thin Map facade over LRUHashMap that chooses the eviction batch size from the capacity and
 * forwards every call. The only added logic is a read-first path in getAndNew.
 */
package org.brilelia.utils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

public class LRUMap_ReadWriteLock<K,V> implements Map<K,V>
{
	private LRUHashMap<K,V> fHashMap;
	private static final int C_iDefault_MaxCapacity = 100;
	/**
	 * The batch size is half the capacity, clamped to 50..300. A capacity of 100 gives 50, 1000
	 * gives min(500,300) = 300, and 40 gives 20, which is raised to 50.
	 */
	private LRUHashMap<K,V> initInner(int aMaxCapacity)
	{
		int fOutSize = Math.min(aMaxCapacity / 2, 300);
		fOutSize = Math.max(fOutSize, 50);
		return new LRUHashMap<K,V>(aMaxCapacity,fOutSize);
	}
	public LRUMap_ReadWriteLock()
	{
		super();
		fHashMap = initInner(C_iDefault_MaxCapacity);
	}
	public LRUMap_ReadWriteLock(int aMaxCapacity)
	{
		super();
		fHashMap = initInner(aMaxCapacity);
	}
	public Lock getWriteLock()
	{
		return fHashMap.getWriteLock();
	}
	@Override
	public int size()
	{
		return fHashMap.size();
	}
	@Override
	public boolean isEmpty()
	{
		return fHashMap.isEmpty();
	}
	@Override
	public boolean containsKey(Object key)
	{
		return fHashMap.containsKey(key);
	}
	@Override
	public boolean containsValue(Object value)
	{
		return fHashMap.containsValue(value);
	}
	@Override
	public V get(Object key)
	{
		return fHashMap.get(key);
	}
	/**
	 * The read-locked get serves hits cheaply. On a miss, the inner getAndNew checks again under
	 * the write lock before creating, so a value that another thread inserted in between is
	 * reused.
	 */
	public V getAndNew(K key, IClassCreater<V> aCreater)
	{
		V result = fHashMap.get(key);
		if(result != null) return result;
		return fHashMap.getAndNew(key, aCreater);
	}
	@Override
	public V put(K key, V value)
	{
		return fHashMap.put(key, value);
	}
	@Override
	public V remove(Object key)
	{
		return fHashMap.remove(key);
	}
	@Override
	public void putAll(Map<? extends K, ? extends V> t)
	{
		fHashMap.putAll(t);
	}
	@Override
	public void clear()
	{
		fHashMap.clear();
	}
	@Override
	public Set<K> keySet()
	{
		return fHashMap.keySet();
	}
	@Override
	public Collection<V> values()
	{
		return fHashMap.values();
	}
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet()
	{
		return fHashMap.entrySet();
	}
	public void printClearTime()
	{
		fHashMap.printClearTime();
	}
}
