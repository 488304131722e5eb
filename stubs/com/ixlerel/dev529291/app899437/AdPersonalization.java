// Stand-in for the ad network's personalization switch (the ad service is not rebuilt): there are
// no ads to personalize, so enabling and disabling change nothing.
package com.ixlerel.dev529291.app899437;

import android.content.Context;

final class AdPersonalization {

    static void enable() {
    }

    static void disable(Context context) {
    }
}
