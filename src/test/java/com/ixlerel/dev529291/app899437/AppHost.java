/*
 * Gives tests one Robolectric controller per service class, shared by bind lookups and started
 * commands alike. Constructing an AppHost registers binders for AudioService and
 * AudioCacheService, which creates and runs onCreate on both before any test code binds. runUntil
 * then loops: it feeds recorded starts to onStartCommand, idles each IntentService's own looper,
 * then idles the main looper, until the condition holds and a pass moved nothing. destroy must be
 * called at the end to tear down every service that was created.
 */
package com.ixlerel.dev529291.app899437;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app's services for the tests and the start runner as Android would: one instance per
 * class, a bind hands out the real service's binder, and each start (from startService or a
 * PendingIntent) reaches onStartCommand.
 */
final class AppHost {

    private static final String P = "com.ixlerel.dev529291.app899437.";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Robolectric records each bind as a start too; these intents are only ever bound. */
    private final Set<Intent.FilterComparison> bindOnly = new HashSet<>();
    /**
     * Raised before each delivered start, so onStartCommand sees ids 1, 2, 3 and so on.
     */
    private int startId;

    AppHost() {
        // One registration per action, because a bind is answered only for an intent registered
        // here with that action and component.
        bindable(AudioService.class, P + "audio.action.START", P + "audio.action.PLAY");
        // The cast makes actions a one-element array holding null, not a null array, so the loop
        // in bindable registers the plain component intent once.
        bindable(AudioCacheService.class, (String) null);
        // These match the exact intents the app binds with, so the starts Robolectric records for
        // those binds are skipped in runUntil.
        bindOnly.add(new Intent.FilterComparison(new Intent(P + "audio.action.START", null, app, AudioService.class)));
        bindOnly.add(new Intent.FilterComparison(new Intent(app, AudioCacheService.class)));
    }

    <T extends Service> T service(Class<T> type) {
        return type.cast(controller(type.getName()).get());
    }

    private ServiceController<? extends Service> controller(String className) {
        // computeIfAbsent keeps a single controller per class name; buildService plus create runs
        // onCreate only on the first request.
        return services.computeIfAbsent(className, name -> {
            try {
                return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void bindable(Class<? extends Service> type, String... actions) {
        ComponentName name = new ComponentName(app, type);
        for (String action : actions) {
            Intent intent = new Intent(action).setComponent(name);
            // onBind runs on the shared instance, and the binder it returns is what bindService
            // later hands out for this intent.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service(type).onBind(intent));
        }
    }

    /**
     * Hands the started services their intents and runs the main looper until done holds and what
     * that set off has settled: no start waits, no IntentService has queued work, no message is due.
     */
    void runUntil(BooleanSupplier done) throws InterruptedException {
        // Starts true so at least one pass runs even when done already holds.
        boolean busy = true;
        // Passes continue while the last one did work or done is false; the cap of 1000 passes,
        // each sleeping 10 ms, bounds the wait at about ten seconds.
        for (int i = 0; i < 1000 && (busy || !done.getAsBoolean()); i++) {
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                // Bind-only intents are drained but not delivered, so onStartCommand never sees a
                // bind as a start.
                if (!bindOnly.contains(new Intent.FilterComparison(intent)))
                    controller(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
            }
            for (ServiceController<? extends Service> controller : services.values()) {
                // An IntentService handles its work on its own looper, read by reflection from
                // mServiceLooper; idling the main looper alone would not run it.
                if (controller.get() instanceof IntentService)
                    shadowOf((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).idle();
            }
            // Checked before idling, so messages posted during this pass count as work and force
            // another pass.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Gives real threads, such as network workers, time to post their results before the
            // next pass.
            Thread.sleep(10);
        }
        // Fails the test if the cap ran out first.
        assertTrue(done.getAsBoolean());
    }

    void destroy() {
        for (ServiceController<?> controller : services.values()) {
            controller.destroy();
        }
    }
}
