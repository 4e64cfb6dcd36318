/*
 * Base class for fetch callbacks that store a typed result in fResult for the caller to read
 * afterwards.
 */
package org.brilelia.utils.sql;

public abstract class SQLQueryFetch_Result<T> implements ISQLQueryFetch {

	protected T fResult;
	
	public void setResult(T aResult) {
		fResult = aResult;
	}

	public T getResult() {
		return fResult;
	}

}
