package com.ixlerel.dev529291.app899437;

/**
 * An entry of an ElementArray.
 */
public class Element {
}
