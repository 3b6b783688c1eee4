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
   * Both fields start at 0 until assigned. duration is the linear creative's duration and
   * position the ad's position (its start offset), both in seconds.
   */
  public int duration;
  public int position;
  /**
   * The first click-through URL, or "".
   */
  public String clickThroughUrl;
}
