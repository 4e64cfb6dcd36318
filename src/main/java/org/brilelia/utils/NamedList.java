/*
 * A list of named items in insertion order; newItem tells which item type the list makes.
 */
package org.brilelia.utils;

import java.util.ArrayList;

public abstract class NamedList<T extends INamedItem> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public abstract T newItem();

	public void addItem(T aItem) {
		add(aItem);
	}

	public int getCount() {
		return size();
	}
}
