package com.obleno.sdk.model;

import com.obleno.sdk.vast.ad.model.MediaFile;

import java.util.List;

public abstract class AdResponse {
  public List<MediaFile> mediaFiles;
  /**
   * Both paging fields start at 0 until assigned.
   */
  public int pageSize;
  public int pageIndex;
  public String token;
}
