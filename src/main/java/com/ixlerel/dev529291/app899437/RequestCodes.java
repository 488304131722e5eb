/*
 * Hands out increasing int request codes from one counter shared by the whole process. The first
 * call returns 1, and concurrent calls each get their own value.
 */
package com.ixlerel.dev529291.app899437;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestCodes {

    private static final AtomicInteger lastCode = new AtomicInteger();

    /** A request code no earlier call has given, so no two PendingIntents share one. */
    public static int next() {
        return lastCode.incrementAndGet();
    }
}
