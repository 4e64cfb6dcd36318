/*
 * Callback that builds a new value, used by HashMap_ReadWriteLock.getAndNew to create the value
 * for a missing key.
 */
package org.brilelia.utils;

public interface IClassCreater<T> {
    T createObject();
}
