// Stand-in for the push-service SDK's application base class (the push service is not rebuilt):
// a plain Application, so AndromoApplication starts as Android starts it.
package com.ixlerel.dev529291.app899437;

import android.app.Application;

public class AirBopApplication extends Application {
}
