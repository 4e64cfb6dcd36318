/*
 * A named item that also carries a settable string value, forming a name/value pair.
 */
package org.brilelia.utils;

public interface  INameValue extends INamedItem{

 
	
	public   String getItemValue() ;

	
	public   void setItemValue (String   aItemValue)  ;

}
