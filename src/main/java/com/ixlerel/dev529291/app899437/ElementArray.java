/*
 * Holds Elements where only the first size slots count. equals compares size and the whole backing
 * array. toString prints only the used slots, as index:value pairs.
 */
package com.ixlerel.dev529291.app899437;

import java.util.Arrays;

/**
 * Array of Elements of which the first size slots are in use; ElementPool hands them out.
 */
public final class ElementArray implements Holder {
  Element[] elements;
  int size;
  private int capacity;

  public ElementArray() {
    this(10);
  }

  public ElementArray(int capacity) {
    // Only records the capacity; elements stays null until something assigns it.
    this.capacity = capacity;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (obj == null)
      return false;
    if (!getClass().equals(obj.getClass()))
      return false;
    ElementArray other = (ElementArray) obj;
    // Arrays.equals also compares slots at or past size, so leftover entries there affect
    // equality.
    return Equality.equal(size, other.size) && Arrays.equals(elements, other.elements);
  }

  @Override
  public final int hashCode() {
    return HashCodes.combine(size + 851, elements);
  }

  @Override
  public final String toString() {
    String str = getClass().getName() + "{";
    for (int i = 0; i < size; i++) {
      if (i > 0)
        str += ", ";
      str += (elements[i] == null) ? i + ":null" : (i + ":" + elements[i].toString());
    }
    str += "}";
    return str;
  }
}
