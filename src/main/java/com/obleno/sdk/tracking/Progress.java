/*
 * Plain holder of a progress timestamp and position, plus public start and end values.
 */
package com.obleno.sdk.tracking;

public final class Progress {

   long     timestamp;
   int      position;

   public int     startMs;
   public int     endMs;
}
