package com.obleno.sdk.impression;

import android.content.Context;

import com.obleno.sdk.SdkEvent.SessionListener;
import com.obleno.sdk.ads.TimedUrls.CompanionAdManager;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Initializes the impression queue and starts the impression dispatcher. Impressions added here
 * are saved with the queue and sent until the server answers 200 (or they expire).
 */
public final class ImpressionManager {
	private SessionListener listener;
	private final ImpressionDispatcher dispatcher;
	
	public ImpressionManager(final Context context, final CompanionAdManager companionAdManager, SessionListener listener) {
		// The dispatcher also calls init, so the queue file is loaded twice at startup.
		ImpressionQueue.init(context);
		this.dispatcher = new ImpressionDispatcher(context);
		
		this.listener = listener;
	}

	/**
	 * Queues one impression request per URL, added now. A URL that does not parse is logged and
	 * left out.
	 */
	public final void add(final List<String> urls) {
		final List<Impression> impressions = new ArrayList<Impression>();
		for (String url : urls) {
			try {
				Impression impression = new Impression();
				impression.url = new URL(url);
				impression.addedDate = new Date();
				impressions.add(impression);
			} catch (MalformedURLException e) {
				Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Impression request not queued, bad URL: %s", url));
			}
		}
		if (!impressions.isEmpty()) {
			this.dispatcher.add(impressions);
		}
	}
}
