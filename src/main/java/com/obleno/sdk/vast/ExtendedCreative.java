package com.obleno.sdk.vast;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.ad.model.MediaFile;

import java.util.ArrayList;

/**
 * Create an extended ad creative
 */
public class ExtendedCreative extends AdCreative
{
	private static final String logTag = "k";

	/**
	 * The creative's duration in seconds; 0 until a subclass has parsed it.
	 */
	protected int duration;

	/**
	 * A {@link java.util.ArrayList} of {@link com.obleno.sdk.vast.ad.model.MediaFile},
	 * provided by subclasses.
	 * @return returns an array of media files
	 */
	public ArrayList<MediaFile> getMediaFiles(){
		// Subclasses are expected to override this; the base version logs and always returns null.
		Logger.debug(LogChannel.ERRORS, logTag, "28 Override");
		return null;
	}
}
