/*
 * Empty marker interface, implemented here by ElementArray.
 */
package com.ixlerel.dev529291.app899437;

public interface Holder {
}
