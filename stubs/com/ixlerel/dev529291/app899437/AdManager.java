// Stand-in for the ad service (not rebuilt): the app starts it and its screens ask it for ads; no
// ad is loaded or shown.
package com.ixlerel.dev529291.app899437;

final class AdManager {

    static void initialize() {
    }

    static void loadAds() {
    }

    static void resumeAds() {
    }
}
