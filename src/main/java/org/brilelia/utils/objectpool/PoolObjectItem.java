/*
 * Poolable pair of two values of independent types with public fields; clearObject nulls both so
 * an idle pooled item holds no references.
 */
package org.brilelia.utils.objectpool;

public class PoolObjectItem<T, G> implements IPoolObject {

	public T Value1;
	public G Value2;

	public PoolObjectItem() {
	}

	public PoolObjectItem(T aValue1, G aValue2) {
		Value1 = aValue1;
		Value2 = aValue2;
	}

	@Override
	public final void clearObject() {
		Value1 = null;
		Value2 = null;

	}

}
