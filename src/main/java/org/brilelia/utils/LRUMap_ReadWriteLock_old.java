/*
 * Thread-safe LRU map built on an access-ordered LinkedHashMap that drops its eldest entry once
 * the size passes the capacity, with every call run under one ReentrantLock. Reads take the same
 * exclusive lock because, in access order, get moves the entry to the end of the list and so
 * changes the map. The default capacity is 100.
 */
package org.brilelia.utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LRUMap_ReadWriteLock_old<K,V> implements Map<K,V>
{
	private Map<K,V> fHashMap;
	private ReentrantLock fLock;
	private static final float DEFAULT_LOAD_FACTOR = 0.75F;
	/**
	 * Access order (third constructor argument true) makes iteration run from least to most
	 * recently used. removeEldestEntry is consulted by LinkedHashMap after each insertion and
	 * evicts the head once size exceeds maxCapacity. For example, with capacity 2, putting a and
	 * b, reading a, then putting c evicts b.
	 */
	@SuppressWarnings("serial")
	private class prvInnerHash<T,G> extends LinkedHashMap<K,V>
	{
		private static final long serialVersionUID = 1L;
		private final int maxCapacity;
		public prvInnerHash(int maxCapacity)
		{
			super(maxCapacity, DEFAULT_LOAD_FACTOR, true);
			this.maxCapacity = maxCapacity;
		}
		@Override
		protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest)
		{
			if(size() > maxCapacity)
				return true;
			else
				return false;
		}
	}
	private Map<K,V> initInner(int aMaxCapacity)
	{
		return (new prvInnerHash<K,V>(aMaxCapacity));
	}
	public LRUMap_ReadWriteLock_old()
	{
		super();
		fHashMap = initInner(100);
		fLock = new ReentrantLock();
	}
	public LRUMap_ReadWriteLock_old(int aMaxCapacity)
	{
		super();
		fHashMap = initInner(aMaxCapacity);
		fLock = new ReentrantLock();
	}
	/**
	 * One lock guards every method, so a caller holding it can make several calls, such as
	 * iterating a view, as one atomic step.
	 */
	public Lock getWriteLock()
	{
		return fLock;
	}
	@Override
	public int size()
	{
		fLock.lock();
		try
		{
			return fHashMap.size();
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public boolean isEmpty()
	{
		fLock.lock();
		try
		{
			return fHashMap.isEmpty();
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public boolean containsKey(Object key)
	{
		fLock.lock();
		try
		{
			return fHashMap.containsKey(key);
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public boolean containsValue(Object value)
	{
		fLock.lock();
		try
		{
			return fHashMap.containsValue(value);
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public V get(Object key)
	{
		fLock.lock();
		try
		{
			return fHashMap.get(key);
		}
		finally
		{
			fLock.unlock();
		}
	}
	/**
	 * Lookup, creation and insertion share one lock hold, so concurrent callers asking for a
	 * missing key create only one value. The newly created value is the one returned.
	 */
	public V getAndNew(K key, IClassCreater<V> aCreater)
	{
		fLock.lock();
		try
		{
			V result = fHashMap.get(key);
			if(result != null) return result;
			result = aCreater.createObject();
			fHashMap.put(key, result);
			return result;
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public V put(K key, V value)
	{
		fLock.lock();
		try
		{
			return fHashMap.put(key, value);
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public V remove(Object key)
	{
		fLock.lock();
		try
		{
			return fHashMap.remove(key);
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public void putAll(Map<? extends K, ? extends V> t)
	{
		fLock.lock();
		try
		{
			fHashMap.putAll(t);
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public void clear()
	{
		fLock.lock();
		try
		{
			fHashMap.clear();
		}
		finally
		{
			fLock.unlock();
		}
	}
	/**
	 * The views returned here and by values and entrySet are live and backed by the inner map. The
	 * lock covers only fetching them, not iterating them afterwards without getWriteLock held.
	 */
	@Override
	public Set<K> keySet()
	{
		fLock.lock();
		try
		{
			return fHashMap.keySet();
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public Collection<V> values()
	{
		fLock.lock();
		try
		{
			return fHashMap.values();
		}
		finally
		{
			fLock.unlock();
		}
	}
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet()
	{
		fLock.lock();
		try
		{
			return fHashMap.entrySet();
		}
		finally
		{
			fLock.unlock();
		}
	}

}
