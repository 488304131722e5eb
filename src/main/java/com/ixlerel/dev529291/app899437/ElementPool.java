/*
 * PoolBase subclass whose pooled objects are ElementArray instances created with poolSize as
 * capacity. Recycling one nulls its used slots from the top down and leaves size at zero.
 */
package com.ixlerel.dev529291.app899437;

import android.support.v7.widget.RecyclerView;

public final class ElementPool extends PoolBase {
    public RecyclerView.AdapterDataObserver observer;
    private int poolSize;

    @Override
    protected final Object createElement() {
        return new ElementArray(poolSize);
    }

    @Override
    protected final void recycleElement(Object holder) {
        ElementArray elementArray = (ElementArray) holder;
        // Needed because ElementArray itself never allocates elements, so the array can be null.
        if (elementArray.elements != null) {
            while (elementArray.size > 0) {
                elementArray.elements[--elementArray.size] = null;
            }
        }
    }

    @Override
    protected final Object[] newArray(int size) {
        return new ElementArray[size];
    }
}
