/*
 * Two global static ints: count starts at zero and threshold at one.
 */
package com.obleno.sdk.config;

public final class Counters
{
  public static int count;
  public static int threshold = 1;
}
