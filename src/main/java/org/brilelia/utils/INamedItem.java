/*
 * Contract for an item identified by a readable and settable string name.
 */
package org.brilelia.utils;

public interface INamedItem {

	String getItemName();

	void setItemName(String aItemName);

}
