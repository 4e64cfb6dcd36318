/*
 * Declares a tag call record: an id, a call name held as a name-value pair, a parameter string,
 * and an inner-or-outer call flag.
 */
package org.s3.script;

import org.brilelia.utils.INameValue;

public interface IS3DomTagCall {

	public String getId();
	public void setId(String aId);
	
	public INameValue getCallName();
	public void setCallName(INameValue aCallName);	
	
	public String getCallParam();
	public void setCallParam(String aCallParam);
	
	/**
	 * 是否为内部调用
	 * true-内部调用
	 * false-外部调用
	 * **/
	public boolean getInner();
	public void setInner(boolean aInner);
	
}
