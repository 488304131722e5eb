/*
 * Mixes a seed with an array's contents; for example, seed 1 and an empty array give 31 + 1 = 32.
 */
package com.ixlerel.dev529291.app899437;

import java.util.Arrays;

final class HashCodes {

    private HashCodes() {
    }

    /**
     * Combines the seed with the hash of the values' contents; a null array counts as 0.
     */
    static int combine(int seed, Object[] values) {
        return 31 * seed + Arrays.hashCode(values);
    }
}
