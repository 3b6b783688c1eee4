package com.obleno.sdk.log;

public enum LogChannel {
	/**
	 * Log channel for developer errors. This channel is enabled by default.
	 */
	DEVELOPER_ERRORS("developer_errors"),

	/**
	 * Log channel for informational messages which can be of interest to a user of
	 * the SDK.
	 */
	INFORMATIONAL("informational"),

	/**
	 * Log channel for actual errors in the SDK that could prevent it from working
	 * properly.
	 */
	ERRORS("obleno_sdk_errors"),

	/**
	 * Log channel for information about the network requests that SDK is performing.
	 */
	NETWORK_REQUESTS("network_requests");

	private String label;
	LogChannel(String label) {
		this.label = label;
	}

	/**
	 * Returns the label, which is sent as the "behavior" value to monitoring; ERRORS maps to
	 * "obleno_sdk_errors", not its constant name.
	 */
	@Override
	public final String toString() {
		return label;
	}
}
