package com.obleno.sdk.model;

public final class Config {
  /**
   * Static and mutable, and null until assigned. When set, VAST fetches go through the HTTP
   * proxy on this host (an IPv4 address or a name resolving to one) at port 8888.
   */
  public static String proxyHost;
}
