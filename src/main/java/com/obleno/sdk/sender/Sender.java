package com.obleno.sdk.sender;

import com.obleno.sdk.MetadataConfig;

/**
 * This interface provides a contract for senders of tracking requests to implement.
 */
public interface Sender extends Delayable {
	/**
	 * Identifies this sender.
	 */
	String getName();
	void send(String url, MetadataConfig event);
	void stop();
}
