package com.obleno.sdk.model;

import com.obleno.sdk.core.format.AdFormat;
import com.obleno.sdk.core.format.VastVersion;

import java.util.List;

/**
 * What an ad request asks the ad server for. Text fields start empty and are sent only when
 * set; numeric fields are sent only when positive. referrer must be an http(s) URL and a zone
 * (zoneId, zoneAlias or adTags) must be given, or no request is made.
 */
public class AdRequestParams {
  /**
   * Null by default, so no request is made until an http(s) referrer is set.
   */
  public String referrer;
  /**
   * Zones as a JSON array (AdTagUtils.toJsonArray); when set it replaces zoneId.
   */
  public List<AdTagUtils> adTags;
  /**
   * Not used when adTags is set.
   */
  public String zoneId;
  public String zoneAlias;
  public AdFormat format = AdFormat.VAST;
  /**
   * Version text, e.g. "2.0" or "4.0" (VastVersion.toString).
   */
  public String vastVersion = VastVersion.V20.toString();
  /**
   * Empty text fields like this one are left out of the request.
   */
  public String tags = "";
  /**
   * Longest ad duration in seconds; 0 sends none.
   */
  public int duration;
  /**
   * Sent with DAAST requests only.
   */
  public String protocolAnswer;
  public String companionZone = "";
  public String companionZoneAlias = "";
  /**
   * Appended as it is, so it must already be an encoded query fragment.
   */
  public String customParams;
  public int maxAds;
  public String profileId = "";
  /**
   * Sent only when positive, so a volume of 0 cannot be requested.
   */
  public int volume;
  public String companionType = "";
  public String blockedCategories = "";
  public String iabCategories = "";
  public String userAgent = "";
  public String pageUrl = "";
  public String ip = "";
  public String region = "";
  public String city = "";
  public String postalCode = "";
  public String dma = "";
  public String areaCode = "";
  public String continent = "";
  public String subregion = "";
  public String country = "";
  public String age = "";
  public String gender = "";
  /**
   * Connect and read timeout of the fetch in ms; 0 waits without limit.
   */
  public int timeout;
}
