/*
 * Compares two ints by value, as a named helper for equality checks.
 */
package com.ixlerel.dev529291.app899437;

final class Equality {

    private Equality() {
    }

    static boolean equal(int a, int b) {
        return a == b;
    }
}
