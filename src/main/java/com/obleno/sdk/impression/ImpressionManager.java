package com.obleno.sdk.impression;

import android.content.Context;

import com.obleno.sdk.SdkEvent.SessionListener;
import com.obleno.sdk.ads.TimedUrls.CompanionAdManager;

/**
 * Initializes the impression queue and starts the impression dispatcher.
 */
public final class ImpressionManager {
	private SessionListener listener;
	
	public ImpressionManager(final Context context, final CompanionAdManager companionAdManager, SessionListener listener) {
		// The dispatcher also calls init, so the queue file is loaded twice at startup.
		ImpressionQueue.init(context);
		new ImpressionDispatcher(context);
		
		this.listener = listener;
	}
}
