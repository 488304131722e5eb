/*
 * Contract for work that can be cancelled, optionally interrupting it while running.
 */
package com.ixlerel.dev529291.app899437;

public interface Cancellable {
  boolean cancel(boolean mayInterruptIfRunning);
}
