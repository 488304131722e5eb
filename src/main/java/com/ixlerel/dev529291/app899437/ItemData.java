package com.ixlerel.dev529291.app899437;

/**
 * The data of a list item, handed to the item's click listener.
 */
public class ItemData {
}
