/*
 * A List that wraps an ArrayList and guards every call with a ReentrantReadWriteLock: queries take
 * the read lock, so many can run at once, while changes take the write lock and run alone. Beyond
 * List it offers a bounded push, a pop from the end, a null-returning get, typed array export, and
 * exportAndClear, which hands the whole contents to a new list in one locked step. getLock exposes
 * the lock so callers can hold it across several calls.
 */
package org.brilelia.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class readWriteList<E> implements
		List<E>
{
	/**
	 * Replaced by exportAndClear; nothing else reassigns it after construction. fLock is never
	 * replaced, so a thread waiting on it works on the new list.
	 */
	private ArrayList<E> fInnerList;
	private ReadWriteLock fLock;

	public readWriteList()
	{
		fInnerList = new ArrayList<E>();
		fLock = new ReentrantReadWriteLock();
	}

	/**
	 * Used by exportAndClear to adopt an existing list and a new lock, without copying.
	 */
	private readWriteList(ArrayList<E> aInnerList, ReadWriteLock aLock)
	{
		fInnerList = aInnerList;
		fLock = aLock;
	}

	public readWriteList(Collection<? extends E> c)
	{
		fInnerList = new ArrayList<E>(c);
		fLock = new ReentrantReadWriteLock();
	}

	public readWriteList(int initialCapacity)
	{
		fInnerList = new ArrayList<E>(initialCapacity);
		fLock = new ReentrantReadWriteLock();
	}

	/**
	 * The returned lock is the one in use at call time; after exportAndClear it belongs to the
	 * exported list and this list uses a new one.
	 */
	public final ReadWriteLock getLock()
	{
		return fLock;
	}

	@Override
	public int size()
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.size();
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public boolean isEmpty()
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.isEmpty();
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public boolean contains(Object o)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.contains(o);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public Iterator<E> iterator()
	{
		fLock.readLock()
				.lock();
		try
		{
			// The read lock covers only creating the iterator; to keep the list unchanged while
			// walking it, hold getLock().readLock() around the loop.
			return fInnerList.iterator();
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public Object[] toArray()
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.toArray();
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@SuppressWarnings("hiding")
	@Override
	public <T> T[] toArray(T[] a)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.toArray(a);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public boolean add(E e)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.add(e);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public boolean remove(Object o)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.remove(o);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public boolean containsAll(Collection<?> c)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.containsAll(c);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> c)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.addAll(c);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.addAll(index, c);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public boolean removeAll(Collection<?> c)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.removeAll(c);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public boolean retainAll(Collection<?> c)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.retainAll(c);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public void clear()
	{
		fLock.writeLock()
				.lock();
		try
		{
			fInnerList.clear();
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public E get(int index)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.get(index);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	/**
	 * The size check and the get run under one read lock, so no writer can shrink the list between
	 * them; an index at or past the end yields null.
	 */
	public E getNotThrow(int index)
	{
		fLock.readLock()
				.lock();
		try
		{
			if (index >= fInnerList.size())
				return null;
			else
				return fInnerList.get(index);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public E set(int index, E element)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.set(index, element);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public void add(int index, E element)
	{
		fLock.writeLock()
				.lock();
		try
		{
			fInnerList.add(index, element);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public E remove(int index)
	{
		fLock.writeLock()
				.lock();
		try
		{
			return fInnerList.remove(index);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	@Override
	public int indexOf(Object o)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.indexOf(o);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public int lastIndexOf(Object o)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.lastIndexOf(o);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public ListIterator<E> listIterator()
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.listIterator();
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public ListIterator<E> listIterator(int index)
	{
		fLock.readLock()
				.lock();
		try
		{
			return fInnerList.listIterator(index);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex)
	{
		fLock.readLock()
				.lock();
		try
		{
			// The sublist is a view on the inner list, so later reads and writes through it take
			// no lock.
			return fInnerList.subList(fromIndex, toIndex);
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	public E[] exportArray(Class<E> aClazz)
	{
		fLock.readLock()
				.lock();
		try
		{
			// The array is sized to the list, so toArray fills it in place and returns it; aClazz
			// must accept every element or the store fails.
			E[] result = (E[]) Array.newInstance(aClazz, fInnerList.size());
			fInnerList.toArray(result);
			return result;
		} finally
		{
			fLock.readLock()
					.unlock();
		}
	}

	public readWriteList<E> exportAndClear()
	{
		// fLock is not replaced, so the finally block releases the same lock that was taken.
		ReadWriteLock fCurrentLock = fLock;
		fCurrentLock.writeLock()
				.lock();
		try
		{
			// Example: with three items, the result holds those three under a fresh lock, and this
			// list is left empty under its own lock.
			readWriteList<E> result = new readWriteList<E>(fInnerList, new ReentrantReadWriteLock());
			fInnerList = new ArrayList<E>();
			return result;
		} finally
		{
			fCurrentLock.writeLock()
					.unlock();
		}
	}

	public E popLast()
	{
		fLock.writeLock()
				.lock();
		try
		{
			// On an empty list the index is -1, so null is returned instead of throwing.
			int fIndex = fInnerList.size() - 1;
			if (fIndex < 0)
				return null;
			return fInnerList.remove(fIndex);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

	public void pushByLen(E aObject, int aLen)
	{
		fLock.writeLock()
				.lock();
		try
		{
			int fLen = fInnerList.size();
			// aLen is a cap: with size 3 and aLen 3 the object is dropped silently; an aLen of
			// zero or less never adds.
			if (fLen >= aLen)
				return;
			fInnerList.add(aObject);
		} finally
		{
			fLock.writeLock()
					.unlock();
		}
	}

}
