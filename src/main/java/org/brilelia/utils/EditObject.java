/*
 * Holds one item together with its EditState, so callers can track whether the item is new,
 * modified, deleted or unchanged. Both fields are mutable, can be replaced after construction and
 * are not checked for null.
 */
package org.brilelia.utils;

/**
 * 编辑项。
 * @param <T> 项类型。
 */
public class EditObject<T> {

	/**
	 * @return 项。
	 */
	public T getObject() {
		return fObject;
	}

	/**
	 * 设置项。
	 * @param aObject 项。
	 */
	public void setObject(T aObject) {
		this.fObject = aObject;
	}

	/**
	 * @return 编辑状态。见 @see EditState 。
	 */
	public EditState getState() {
		return fState;
	}

	/**
	 * 设置编辑状态。见 @see EditState 。
	 * @param aState 编辑状态。
	 */
	public void setState(EditState aState) {
		this.fState = aState;
	}

	//### 私有成员
	private T fObject;

	//### 逻辑状态 @EditState
	private EditState fState;

	/**
	 * 用指定编辑状态、项建立一个编辑项。
	 * @param aState 编辑状态。
	 * @param aObject 项。
	 */
	public EditObject(EditState aState, T aObject) {
		super();
		this.fState = aState;
		this.fObject = aObject;
	}

}
