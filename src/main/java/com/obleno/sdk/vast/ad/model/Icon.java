/*
 * Icon data holder; failed starts false, and the other fields keep Java defaults until assigned.
 */
package com.obleno.sdk.vast.ad.model;

public final class Icon {
	
	public String program;
	public int width;
	public int height;
	public int xPosition;
	public int yPosition;
	public int duration;
	public String resourceUrl;
    public boolean fallbackAllowed;
    public boolean required;
	public boolean failed = false;

}
