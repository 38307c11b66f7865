/*
 * Exposes a single public static array of six integer ids, shared by reference with every reader.
 */
package com.data.rabbit.two;

public final class AttrIds {
  public static final int[] attrIds = new int[] {
    0x7f030090,0x7f03042f,0x7f030469,0x7f03046a,0x7f03046b,
    0x7f03046c    };
}
