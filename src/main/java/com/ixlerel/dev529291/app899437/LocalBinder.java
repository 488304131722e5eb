/*
 * Wraps a service in a Binder for clients in the same process; they call serviceRef.get() and must
 * handle null once the service has been collected.
 */
package com.ixlerel.dev529291.app899437;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that a bound service returns from onBind, so that clients in this process can reach the
 * service itself; the reference is weak so a held binder does not keep a destroyed service alive.
 */
public class LocalBinder<T> extends Binder {

    public final WeakReference<T> serviceRef;

    public LocalBinder(T service) {
        serviceRef = new WeakReference<>(service);
    }
}
