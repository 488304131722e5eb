// Stand-in for the ads and analytics start-up (those services are not rebuilt): nothing to start.
package com.ixlerel.dev529291.app899437;

final class AppInitializer {

    static void initialize() {
    }
}
