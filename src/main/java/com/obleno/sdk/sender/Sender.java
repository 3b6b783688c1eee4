package com.obleno.sdk.sender;

import com.obleno.sdk.TrackingEvent;

/**
 * This interface provides a contract for senders of tracking requests to implement.
 */
public interface Sender extends Delayable {
	/**
	 * Identifies this sender.
	 */
	String getName();
	void send(String url, TrackingEvent event);
	void stop();
}
