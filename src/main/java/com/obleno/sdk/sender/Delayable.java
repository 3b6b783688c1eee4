package com.obleno.sdk.sender;

/**
 * This interface is for senders that have an attempt delay.
 */
public interface Delayable {
	/**
	 * The delay before an attempt.
	 */
	long getDelay();
}
