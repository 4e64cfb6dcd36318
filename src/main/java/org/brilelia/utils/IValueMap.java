package org.brilelia.utils;

import org.brilelia.utils.json.IJSonIEObject;

/**
 * 说明:值映射接口对象
 * 
 *  
 */
public interface IValueMap extends IJSonIEObject {

	/**
	 * 根据数据名称获取数据值信息
	 * 
	 * @param aName
	 * @return
	 */
	Object getValue(String aName);

	/**
	 * 获取所有的数据名称信息
	 * 
	 * @return
	 */
	String[] getValueNames();

	/**
	 * 获取所有匹配的方法名称
	 * 
	 * @return
	 */
	String[] getMethodNames();
}
