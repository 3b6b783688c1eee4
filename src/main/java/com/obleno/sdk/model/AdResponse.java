package com.obleno.sdk.model;

import com.obleno.sdk.vast.VastAd;
import com.obleno.sdk.vast.ad.model.MediaFile;

import java.util.List;

/**
 * A loaded ad as the loader fills it from one creative.
 */
public abstract class AdResponse implements VastAd {
  public List<MediaFile> mediaFiles;
  /**
   * Both paging fields start at 0 until assigned. pageSize is the linear creative's duration and
   * pageIndex the ad's position (its start offset), both in seconds.
   */
  public int pageSize;
  public int pageIndex;
  /**
   * The first click-through URL, or "".
   */
  public String token;
}
