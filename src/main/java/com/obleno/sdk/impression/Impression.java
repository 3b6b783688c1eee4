package com.obleno.sdk.impression;

import com.google.gson.annotations.SerializedName;

import java.net.URL;
import java.util.Date;

/**
 * An impression request that can be added to the request queue and persisted locally.
 */
public final class Impression {
	/** The target URL for the request. */
	@SerializedName("url")
	URL url;

	/** Indicates when the request was added to the queue. */
	@SerializedName("added")
	Date addedDate;
}
