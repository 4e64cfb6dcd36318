/*
 * A size-bounded map that wraps each value in an entry holding a use count and a last-use time.
 * Each wrapper is stored in a HashMap and also appended to a SortedArray. When the array refuses a
 * new wrapper, sortAndClear ranks the wrappers by count and then by time, and drops the fOutSize
 * least used keys from the hash. A ReentrantReadWriteLock guards the hash: lookups take the read
 * lock, while put, putAll, remove, clear and getAndNew take the write lock. Wrappers that are
 * removed or replaced are zeroed by removeItem, so that eviction can tell them apart from live
 * ones.
 */
package org.brilelia.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LRUHashMap<K,V> implements Map<K, V> 
{
	/**
	 * Entry-set view over the inner hash that hands out the stored wrappers. It supports size,
	 * lookups, iteration and clear; every other mutator throws through ExceptionUtils.
	 */
	private class prvEntrySet implements Set<Map.Entry<K, V>>
	{
		private Set<Map.Entry<K, prvEntry>> fEntrySet;
		private prvEntrySet(Set<Map.Entry<K, prvEntry>> aEntrySet)
		{
			fEntrySet = aEntrySet;
		}
		
		@Override
		public int size()
		{
			return fEntrySet.size();
		}

		@Override
		public boolean isEmpty()
		{
			return fEntrySet.isEmpty();
		}

		@Override
		public boolean contains(Object o)
		{
			return fEntrySet.contains(o);
		}

		@Override
		public Iterator<Map.Entry<K, V>> iterator()
		{
			return new prvIterator(fEntrySet.iterator());
		}

		@Override
		public Object[] toArray()
		{
			return fEntrySet.toArray();
		}

		@Override
		public <T> T[] toArray(T[] a)
		{
			return fEntrySet.toArray(a);
		}

		@Override
		public boolean add(java.util.Map.Entry<K, V> e)
		{
			ExceptionUtils.raiseUnsupportedOperationException("add()");
			return false;
		}

		@Override
		public boolean remove(Object o)
		{
			ExceptionUtils.raiseUnsupportedOperationException("remove()");
			return false;
		}

		@Override
		public boolean containsAll(Collection<?> c)
		{
			ExceptionUtils.raiseUnsupportedOperationException("containsAll()");
			return false;
		}

		@Override
		public boolean addAll(Collection<? extends Map.Entry<K, V>> c)
		{
			ExceptionUtils.raiseUnsupportedOperationException("addAll()");
			return false;
		}

		@Override
		public boolean retainAll(Collection<?> c)
		{
			ExceptionUtils.raiseUnsupportedOperationException("retainAll()");
			return false;
		}

		@Override
		public boolean removeAll(Collection<?> c)
		{
			ExceptionUtils.raiseUnsupportedOperationException("removeAll()");
			return false;
		}

		@Override
		public void clear()
		{
			fEntrySet.clear();
		}
	}
	/**
	 * Sorts nulls last, then by ascending use count, then by ascending time. For example, counts 2
	 * and 5 put the count-2 wrapper first, and equal counts put the older time first, so the front
	 * of the order holds the least used entries.
	 */
	private class prvEntrySorter implements Comparator<prvEntry>
	{
		@Override
		public int compare(prvEntry o1, prvEntry o2)
		{
			if((o1 == null) && (o2 == null)) return 0;
			if(o1 == null) return 1;
			if(o2 == null) return -1;
			if(o1.fCount > o2.fCount) return 1;
			if(o1.fCount < o2.fCount) return -1;
			if(o1.fTime > o2.fTime) return 1;
			if(o1.fTime == o2.fTime) return 0;
			return -1;
		}
		
	}
	private class prvIterator implements Iterator<Map.Entry<K, V>>
	{
		private Iterator<Map.Entry<K, prvEntry>> fIterator;
		private prvEntry fLast;
		private prvIterator(Iterator<Entry<K, prvEntry>> aIterator)
		{
			fIterator = aIterator;
		}
		@Override
		public boolean hasNext()
		{
			return fIterator.hasNext();
		}

		@Override
		public java.util.Map.Entry<K, V> next()
		{
			// Each wrapper is itself a Map.Entry<K,V>, so the inner entry's value is handed out as
			// the outer entry.
			Map.Entry<K, prvEntry> result = fIterator.next();
			if(result == null)
				return fLast = null;
			else
				return fLast = result.getValue();
		}

		@Override
		public void remove()
		{
			fIterator.remove();
			removeItem(fLast);
		}
		
	}
	/**
	 * Wrapper stored in the hash. fTime and fCount are volatile so that updates made by lookups
	 * holding only the shared read lock are visible to other threads.
	 */
	private class prvEntry implements Map.Entry<K, V>
	{
		private V fValue;
		private K fKey;
		private volatile long fTime;
		private volatile int fCount;
		
		private prvEntry(K aKey,V aValue)
		{
			fKey = aKey;
			fValue = aValue;
			fTime = System.currentTimeMillis();
			fCount = 0;
		}
		@Override
		public boolean equals(Object o)
		{
			if(o == null) return false;
			// a wrapper equals another wrapper or a plain value holding an equal value
			if(o instanceof LRUHashMap.prvEntry) o = ((prvEntry)o).fValue;
			return fValue.equals(o);
		}
		@Override
		public int hashCode()
		{
			return fValue == null ? 0 : fValue.hashCode();
		}
		@Override
		public String toString()
		{
			return String.valueOf(fValue);
		}
		@Override
		public K getKey()
		{
			return fKey;
		}
		@Override
		public V getValue()
		{
			return fValue;
		}
		@Override
		public V setValue(V value)
		{
			V result = fValue;
			fValue = value;
			return result;
		}
	}
	public LRUHashMap(int aCapacity)
	{
		init(aCapacity,50);
	}
	public LRUHashMap(int aCapacity,int aOutSize)
	{
		init(aCapacity,aOutSize);
	}
	/**
	 * Both constructors call this. The tracking array is sized aCapacity + aOutSize, so 100 + 50
	 * gives room for 150 wrappers. Calling it again replaces the hash, the locks and the array
	 * with new empty ones.
	 */
	public void init(int aCapacity,int aOutSize)
	{
		fOutSize = aOutSize;
		fInnerHash = new HashMap<K,prvEntry>();
		fCapacity = aCapacity;
		fSorter = new prvEntrySorter();
		fReadWriteLock = new ReentrantReadWriteLock();
		fReadLock = fReadWriteLock.readLock();
		fWriteLock = fReadWriteLock.writeLock();
		fArray = new SortedArray<prvEntry>((Class<prvEntry>) (Class<?>) prvEntry.class,fSorter,aCapacity + aOutSize);
	}
	
	/**
	 * Callers may hold these locks across several calls, for example while iterating a view
	 * returned by keySet or entrySet.
	 */
	public Lock getWriteLock()
	{
		return fWriteLock;
	}
	public Lock getReadLock()
	{
		return fReadLock;
	}
	@Override
	public boolean equals(Object o)
	{
		fReadLock.lock();
		try
		{
			return fInnerHash.equals(o);
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	@Override
	public int hashCode()
	{
		return fInnerHash.hashCode();
	}
	@Override
	public String toString()
	{
		return fInnerHash.toString();
	}
	@Override
	public int size()
	{
		fReadLock.lock();
		try
		{
			return fInnerHash.size();
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	@Override
	public boolean isEmpty()
	{
		fReadLock.lock();
		try
		{
			return fInnerHash.isEmpty();
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	@Override
	public V get(Object key)
	{
		fReadLock.lock();
		try
		{
			// A hit counts as a use: getItemValueAndResetTime stamps the current time and
			// increments the count, which moves the entry later in the eviction order.
			return getItemValueAndResetTime(fInnerHash.get(key));
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	@Override
	public boolean containsKey(Object key)
	{
		fReadLock.lock();
		try
		{
			return fInnerHash.containsKey(key);
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	/**
	 * Callers hold the write lock. Every put appends a fresh wrapper to fArray, even for a key
	 * that is already present. The wrapper the hash displaces is zeroed by removeItem, and its
	 * former value is returned. A full array triggers sortAndClear, and the wrapper is then added
	 * to the freed room, before the hash is updated.
	 */
	private V innerPut(K key, V value)
	{
		prvEntry fItem = toItemValue(key,value);
	
		if(!fArray.add(fItem))
		{
			sortAndClear();
			fArray.add(fItem);
		}
		fItem = fInnerHash.put(key,fItem);
		return removeItem(fItem);
	}
	@Override
	public V put(K key, V value)
	{
		fWriteLock.lock();
		try
		{
			return innerPut(key,value);
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		fWriteLock.lock();
		try
		{
			for(Map.Entry<? extends K, ? extends V> fItem : m.entrySet())
			{
				innerPut(fItem.getKey(),fItem.getValue());
			}
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
	@Override
	public V remove(Object key)
	{
		fWriteLock.lock();
		try
		{
			return removeItem(fInnerHash.remove(key));
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
	@Override
	public void clear()
	{
		fWriteLock.lock();
		try
		{
			fInnerHash.clear();
			fArray.clear();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
	@Override
	public boolean containsValue(Object value)
	{
		fReadLock.lock();
		try
		{
			// stored entries wrap the values, so compare against the wrapped value
			for(prvEntry fItem : fInnerHash.values())
			{
				if((fItem != null) && (fItem.fValue != null) && fItem.fValue.equals(value)) return true;
			}
			return false;
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	/**
	 * This is the inner hash's live key view; the read lock covers only fetching it, not its later
	 * use.
	 */
	@Override
	public Set<K> keySet()
	{
		fReadLock.lock();
		try
		{
			return fInnerHash.keySet();
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	/**
	 * Unlike keySet, the values are copied into a new list, so later changes to the map do not
	 * show in it.
	 */
	@Override
	public Collection<V> values()
	{
		fReadLock.lock();
		try
		{
			ArrayList<V> result = new ArrayList<V>(fInnerHash.size());
			for(prvEntry fItem : fInnerHash.values())
			{
				result.add(getItemValue(fItem));
			}
			return result;
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet()
	{
		fReadLock.lock();
		try
		{
			return new prvEntrySet(fInnerHash.entrySet());
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	/**
	 * The copy gets new locks and its own tracking array with the default out size of 50. The
	 * entries are put into it as new wrappers, so neither map's removals touch the other's.
	 */
	@Override
	public Object clone()
	{
		fReadLock.lock();
		try
		{
			LRUHashMap<K,V> result = new LRUHashMap<K,V>(fCapacity);
			result.putAll(this);
			return result;
		}
		finally
		{
			fReadLock.unlock();
		}
	}
	private final V getItemValue(prvEntry aItem)
	{
		if(aItem == null)
			return null;
		else
			return aItem.fValue;
	}
	private final V getItemValueAndResetTime(prvEntry aItem)
	{
		if(aItem == null)
			return null;
		else
		{
			aItem.fTime = System.currentTimeMillis();
			aItem.fCount++;
			return aItem.fValue;
		}
	}
	/**
	 * Zeroing fTime marks the wrapper as dead for sortAndClear. Clearing fValue makes getItemValue
	 * return null for it.
	 */
	private final V removeItem(prvEntry aItem)
	{
		if(aItem == null)
			return null;
		else
		{
			V result = aItem.fValue;
			aItem.fTime = 0;
			aItem.fCount = 0;
			aItem.fValue = null;
			return result;
		}
	}
	/**
	 * Null values are rejected here, so a null from get means the key is absent.
	 */
	private final prvEntry toItemValue(K aKey,V aValue)
	{
		ExceptionUtils.checkNull_Message(aValue, "value is null!");
		return new prvEntry(aKey,aValue);
	}

	/**
	 * fClearCount is the number of sortAndClear runs and fClearTime is the total milliseconds they
	 * took; printClearTime reports both.
	 */
	private volatile long fClearCount = 0;
	private volatile long fClearTime = 0;
	private int fOutSize;
	private Lock fReadLock;
	private Lock fWriteLock;
	private int fCapacity;
	private HashMap<K,prvEntry> fInnerHash;
	private prvEntrySorter fSorter;
	private SortedArray<prvEntry> fArray;
	private ReentrantReadWriteLock fReadWriteLock;
	// evicts the fOutSize least used entries once the tracking array is full
	private final void sortAndClear()
	{
		long fSTime = System.currentTimeMillis();
		int fLen = fArray.size();
		// sortSplitArray receives fOutSize and the current length, and the first fOutSize slots of
		// its result are taken as the victims.
		prvEntry[] fSortArray = fArray.sortSplitArray(fOutSize,fLen);
		
		StringBuilder fb = new StringBuilder();
		fb.append("clear --");
		for (int i = 0; i < fOutSize; i++)
		{
			prvEntry fItem = fSortArray[i];
			// A zero time marks a wrapper that was already removed or replaced; its key may now
			// map to a newer wrapper, so the key is left in the hash.
			if(fItem.fTime != 0)
			{
				fInnerHash.remove(fItem.fKey);
			}
			fb.append(fItem.fKey + ",");
		}
		
		// The elapsed milliseconds of this run are added to the running total.
		fSTime = System.currentTimeMillis() - fSTime;
		fClearTime = fClearTime + fSTime;
		fClearCount++;
	}
	public void printClearTime()
	{
		System.out.printf("time=%d,count=%d",fClearTime,fClearCount);
	}
	/**
	 * The check and the creation happen under one write-lock hold, so two callers cannot both
	 * create a value for the same key. The created value is returned.
	 */
	public V getAndNew(K key, IClassCreater<V> aCreater)
	{
		fWriteLock.lock();
		try
		{
			V result = getItemValueAndResetTime(fInnerHash.get(key));
			if(result != null) return result;
			result = aCreater.createObject();
			innerPut(key,result);
			return result;
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
}
