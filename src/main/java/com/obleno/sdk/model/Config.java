package com.obleno.sdk.model;

public final class Config {
  /**
   * Static and mutable, and null until assigned.
   */
  public static String baseUrl;
}
