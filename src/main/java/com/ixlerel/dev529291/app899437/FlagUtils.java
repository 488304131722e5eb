package com.ixlerel.dev529291.app899437;

public final class FlagUtils {

    /**
     * Returns whether bit 0x8 is set in {@code flags}.
     */
    public static boolean isFlagSet(final int flags) {
        // Only the 0x8 bit counts: flags 12 gives true, flags 7 gives false.
        return (flags & 8) != 0;
    }
}
