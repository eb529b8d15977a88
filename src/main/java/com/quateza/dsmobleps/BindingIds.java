/*
 * Holds the data-binding variable id table, whose only entry is all.
 */
package com.quateza.dsmobleps;

public class BindingIds {
  public static final int all = 0;
}
