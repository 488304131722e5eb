/*
 * Contract for objects that can be reset and asked whether they are active.
 */
package com.ixlerel.dev529291.app899437;

public interface Controllable {
    void reset();

    boolean isActive();
}
