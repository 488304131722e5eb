/*
 * Robolectric tests of app start-up: the application instance and its foreground reports, Glide
 * reading its configuration module from the manifest, and the consent form that decides
 * personalizedAds. Each test works on the application Robolectric builds for it, and the static
 * foregroundListener is cleared after every test.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * foregroundListener is static, so without this a later test's activity changes could still
     * land in an old list.
     */
    @After
    public void clearListener() {
        AndromoApplication.foregroundListener = null;
    }

    @Test
    public void appStartsAndReportsForeground() {
        AndromoApplication app = (AndromoApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AndromoApplication.getAppContext());

        final List<Boolean> reports = new ArrayList<>();
        // Set after the app has started, so only the activity changes below are recorded.
        AndromoApplication.foregroundListener = reports::add;
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        second.pause().stop();

        // Only the first start and the last stop are reported; the second start and the first stop
        // change nothing, which gives exactly true then false.
        assertEquals(Arrays.asList(true, false), reports);
    }

    @Test
    public void glideReadsTheModuleFromTheManifestAndAppliesIt() throws Exception {
        // ManifestParser reads the modules declared in the manifest metadata; exactly one,
        // GlideConfiguration, must be found.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);

        // getDecodeFormat is not public, so reflection reads the format the module set on the
        // Glide instance.
        Method decodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
        decodeFormat.setAccessible(true);
        assertSame(DecodeFormat.PREFER_ARGB_8888,
                decodeFormat.invoke(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void startedAppHoldsItsConsentFormAndTurnsPersonalizedAdsOffWhenItFailsToLoad() {
        AndromoApplication app = (AndromoApplication) RuntimeEnvironment.getApplication();
        // The form was built at app start with a ConsentListener that points back at this
        // application.
        assertTrue(app.consentForm.listener instanceof ConsentListener);
        assertSame(app, ((ConsentListener) app.consentForm.listener).application);
        // The form has not loaded here, and personalizedAds is expected to be false in that state.
        assertFalse(app.consentForm.loadState == ConsentForm.LoadState.LOADED);
        assertFalse(app.personalizedAds);
    }

    @Test
    public void consentDecidesPersonalizedAds() {
        AndromoApplication app = (AndromoApplication) RuntimeEnvironment.getApplication();
        ConsentListener listener = new ConsentListener(app);

        // Each closing status overwrites the flag: PERSONALIZED sets it and NON_PERSONALIZED
        // clears it.
        listener.onConsentFormClosed(ConsentStatus.PERSONALIZED);
        assertTrue(app.personalizedAds);
        listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED);
        assertFalse(app.personalizedAds);

        listener.onConsentFormClosed(ConsentStatus.PERSONALIZED);
        // An error clears the flag even after an earlier PERSONALIZED answer.
        listener.onConsentFormError();
        assertFalse(app.personalizedAds);
    }
}
