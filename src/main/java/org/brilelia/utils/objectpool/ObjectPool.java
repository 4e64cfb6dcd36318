/*
 * Recycles pooled objects: newObject pops the last free object or asks the subclass to create one,
 * and freeObject clears an object and pushes it back with fMax as the length bound.
 */
package org.brilelia.utils.objectpool;

import org.brilelia.utils.readWriteList;

public abstract class ObjectPool<T extends IPoolObject> {
	private int fMax = 10;

	private readWriteList<T> fList;

	public ObjectPool() {
		fList = new readWriteList<T>(fMax);
	}

	public ObjectPool(int aMax) {
		// A negative aMax keeps the default of 10; zero is accepted.
		if (aMax >= 0)
			fMax = aMax;
		fList = new readWriteList<T>(fMax);
	}

	protected abstract T doCreateObject(Object... aArgs);

	public final T newObject(Object... aArgs) {
		// aArgs only reach doCreateObject, so a reused object gets none of them.
		T result = fList.popLast();
		if (result == null)
			result = doCreateObject(aArgs);
		return result;
	}

	public final void freeObject(T aObject) {
		if (aObject == null)
			return;
		aObject.clearObject();
		fList.pushByLen(aObject, fMax);
	}

}
