/*
 * Marker type that adds nothing to Cancellable's single cancel operation.
 */
package com.ixlerel.dev529291.app899437;

public interface CancelToken extends Cancellable {}
