package com.obleno.sdk.vast.ad.model;

/* Information about extra content that is supposed to be displayed. */
public final class CompanionAd  {
	/**
	 * Data holder for one companion resource; numeric fields default to 0.
	 */
	public String	resourceUrl;
	public String	creativeType;
	public int 		width;
	public int		height;
	public int 		bitrate;
    public int      duration;
}
