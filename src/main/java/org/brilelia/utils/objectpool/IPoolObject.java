/*
 * Objects an ObjectPool can recycle; clearObject runs before each one goes back into the pool.
 */
package org.brilelia.utils.objectpool;

public interface IPoolObject {

    void clearObject();
}
