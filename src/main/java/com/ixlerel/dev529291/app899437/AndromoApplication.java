/*
 * Sets up the app's process-wide state. It installs multidex support and counts started activities
 * so a static listener hears foreground and background changes. It keeps the resources and
 * application context in static fields and runs two initializers. It then loads a consent form
 * whose ConsentListener writes personalizedAds, and applyConsent turns that flag into enabling or
 * disabling ad personalization.
 */
package com.ixlerel.dev529291.app899437;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.google.ads.consent.ConsentForm;

public class AndromoApplication extends AirBopApplication {

    private static Context appContext;
    private static Resources resources;
    boolean personalizedAds;
    ConsentForm consentForm;
    private final String nullLiteral = "null";

    static void applyConsent(boolean personalizedAds) {
        if (personalizedAds) {
            AdPersonalization.enable();
        } else {
            AdPersonalization.disable(appContext);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so this application has a base context before MultiDex.install uses
        // it.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
            }

            @Override
            public final void onActivityPaused(Activity activity) {
            }

            @Override
            public final void onActivityResumed(Activity activity) {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                // The count is starts minus stops, and only the step from 0 to 1 reports
                // foreground. Example: A starts (1, true), B starts (2), A stops (1), B stops (0,
                // false from onActivityStopped).
                startedActivityCount++;
                if (startedActivityCount == 1 && foregroundListener != null)
                    foregroundListener.onForegroundChanged(true);
            }

            @Override
            public final void onActivityStopped(Activity activity) {
                startedActivityCount--;
                if (startedActivityCount == 0 && foregroundListener != null)
                    foregroundListener.onForegroundChanged(false);
            }
        });

        resources = getResources();
        // Stored statically for getAppContext and applyConsent; getAppContext returns null until
        // this line has run.
        appContext = getApplicationContext();

        AppInitializer.initialize();
        AdManager.initialize();

        consentForm = new ConsentForm(this, new ConsentListener(this));
        consentForm.load();
        // Applies personalizedAds as it stands at this moment; the field starts false and only
        // ConsentListener's callbacks write it.
        applyConsent(personalizedAds);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public int startedActivityCount = 0;
    public static AndromoApplication.ForegroundListener foregroundListener;

    // Told when the first activity starts or the last one stops.
    public interface ForegroundListener {
        void onForegroundChanged(boolean appIsOnForeground);
    }
}
