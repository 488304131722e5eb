/*
 * Abstract pool that keeps up to ten released elements in an array and hands them back last-in
 * first-out; subclasses supply creation, reset and the array's type.
 */
package com.ixlerel.dev529291.app899437;

/**
 * Object pool: acquire hands out a stored element or a new one, release recycles an element and
 * stores it for reuse while the pool has room.
 */
public abstract class PoolBase {

    private static final int MAX_POOL_SIZE = 10;

    private Object[] pool;
    /**
     * Count of stored elements; every slot at or above this index is null.
     */
    private int pooled;

    public final Object acquire() {
        if (pooled == 0) {
            return createElement();
        }
        Object element = pool[--pooled];
        // Clears the slot so the pool keeps no reference to an element that is in use.
        pool[pooled] = null;
        return element;
    }

    public final void release(Object element) {
        recycleElement(element);
        if (pool == null) {
            // Made on the first release, so a pool that only acquires never allocates it.
            pool = newArray(MAX_POOL_SIZE);
        }
        // When all ten slots are full, the element is still recycled but then dropped.
        if (pooled < pool.length) {
            pool[pooled++] = element;
        }
    }

    protected abstract Object createElement();

    protected abstract void recycleElement(Object element);

    protected abstract Object[] newArray(int size);
}
