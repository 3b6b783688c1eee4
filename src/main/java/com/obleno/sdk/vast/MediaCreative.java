package com.obleno.sdk.vast;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.Icon;

public class MediaCreative extends AdCreative
{
	private static final String logTag = "l";

	/**
	 *
	 * @return returns the click-through url
	 */
	public String getClickThroughUrl(){
		// Subclasses are expected to override the getters in this class; the base versions log and
		// always return null.
		Logger.debug(LogChannel.ERRORS, logTag, "27 Override");
		return null;
	}
	/**
	 * Get the non linear Ad
	 * @return returns the image
	 */
	public Icon getNonLinearAd(){
		Logger.debug(LogChannel.ERRORS, logTag, "33 Override");
		return null;
	}
	public String getResourceUrl(){
		Logger.debug(LogChannel.ERRORS, logTag, "39 Override");
		return null;
	}

}
