package com.obleno.sdk.log;

import android.util.Log;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.monitoring.MonitoringManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The Logger class can be used to identify specific types of events occurring
 * within the various SDK modules. By default, only developer errors are
 * printed out.
 */
public class Logger {

	/**
	 * List of the log categories that are currently enabled. By default,
	 * only developer errors are enabled.
	 */
	private static final HashSet<LogChannel> enabledChannels = new HashSet<LogChannel>(
			Arrays.asList(LogChannel.DEVELOPER_ERRORS)
	);

	/**
	 * Enables a log category to be printed out. By default, only
	 * developer errors are printed out.
	 *
	 * @param channel the log channel that should be enabled
	 */
	public static void enable(LogChannel channel) {
		synchronized (enabledChannels) {
			enabledChannels.add(channel);
		}
	}

	/**
	 * Returns a set with all currently enabled channels.
	 *
	 * @return a set with all currently enabled channels
	 */
	public static Set<LogChannel> enabledChannels() {
		synchronized (enabledChannels) {
			return Collections.unmodifiableSet(new HashSet<LogChannel>(enabledChannels));
		}
	}

	/**
	 * Checks if a specific log category is enabled or not.
	 *
	 * @param channel the log channel that should be checked
	 * @return boolean indicating if a specific log category is enabled or not
	 */
	public static boolean isEnabled(LogChannel channel) {
		synchronized (enabledChannels) {
			return enabledChannels.contains(channel);
		}
	}

	/**
	 * The tag serves as both id and event name, and the category is always UNCATEGORIZED.
	 */
	public static void println(LogChannel channel, int logLevel, String tag, String message) {
		report(channel, logLevel, tag, tag, LogCategory.UNCATEGORIZED, message, null);
	}

	public static void report(LogChannel channel, int logLevel, String id, String eventName, LogCategory category, String info, Map<String, Object> data) {
		if (isEnabled(channel)) {
			// The prefix is added only when missing, so an id that already starts with
			// "OblenoSDK." is not doubled; a null id stays null.
			String logTag = (id == null || id.startsWith("OblenoSDK.")) ? id : "OblenoSDK." + id;
			// An empty or null info falls back to the event name, so the printed message is never
			// blank when an event name is given; with neither, it is empty (Log.println takes no
			// null message).
			String logMessage = (info == null || info.isEmpty()) ? (eventName != null ? eventName : "") : info;
			if (data != null) {
				logMessage = logMessage + " :\n " + data.toString();
			}
			if (channel == LogChannel.DEVELOPER_ERRORS) {
				// The new Exception is passed only to attach a stack trace showing where the
				// developer error was reported; nothing is thrown.
				Log.e(logTag, logMessage, new Exception());
			} else {
				Log.println(logLevel, logTag, logMessage);
			}
		}

		// Forward the event to monitoring.
		if (MonitoringManager.isEnabled() && AdSdk.isRemoteLoggingAllowed()) {
			// Lazily built on first forward without locking; concurrent first calls may each build
			// an identical map, which is harmless.
			if (levels == null) {
				levels = new HashMap<LogChannel, MonitoringManager.MonitoringLevel>() {{
					put(LogChannel.DEVELOPER_ERRORS, MonitoringManager.MonitoringLevel.Error);
					put(LogChannel.ERRORS, MonitoringManager.MonitoringLevel.Error);
					put(LogChannel.NETWORK_REQUESTS, MonitoringManager.MonitoringLevel.Debug);
					put(LogChannel.INFORMATIONAL, MonitoringManager.MonitoringLevel.Verbose);
				}};
			}

			// Add SDK context to the event data.
			String installationId = AdSdk.getInstallationId();
			// A caller-supplied map is written into directly, so the caller sees these added keys
			// after the call.
			if (data == null) {
				data = new HashMap<>();
			}

			if (installationId != null) {
				data.put("InstallationID", installationId);
			}

			data.put("behavior", channel.toString());
			data.put("sdk.version", AdSdk.getSdkVersion());
			data.put("listenerId", AdSdk.getListenerId());
			// An empty or null event name is sent as "log_event" so the event always carries an
			// id.
			data.put("id", (eventName == null || eventName.isEmpty()) ? "log_event" : eventName);

			if (category != null) {
				data.put("category", category.toString());
			}

			if (info != null && !info.isEmpty()) {
				data.put("info", info);
			}

			// Every LogChannel constant has an entry, so this lookup returns a level for each
			// channel.
			MonitoringManager.dispatch(levels.get(channel), data); // Send the data.
		}
	}

	private static Map<LogChannel, MonitoringManager.MonitoringLevel> levels = null;

	public static void debug(LogChannel channel, String tag, String message) {
		println(channel, Log.DEBUG, tag, message);
	}

	public static void debugCategorized(LogChannel channel, String id, String eventName, LogCategory category) {
		report(channel, Log.DEBUG, id, eventName, category, null, null);
	}

	public static void debugWithInfo(LogChannel channel, String id, String eventName, LogCategory category, String info) {
		report(channel, Log.DEBUG, id, eventName, category, info, null);
	}

	public static void debugWithData(LogChannel channel, String id, String eventName, LogCategory category, String info, Map<String, Object> data) {
		report(channel, Log.DEBUG, id, eventName, category, info, data);
	}

	public static void debugWithMap(LogChannel channel, String id, String eventName, LogCategory category, Map<String, Object> data) {
		report(channel, Log.DEBUG, id, eventName, category, null, data);
	}

	public enum LogCategory {
		APP_LIFE_CYCLE("app-life-cycle"),
		AUDIO_STREAM_ACCESS("audio-stream-access"),
		ZC_ACCESS("zc-access"),
		FETCHING_ADS("fetching-ads"),
		CB_ADS("CB_ads"),
		REPORTING_ADS("reporting-ads"),
		AD_BREAK_DETECTION("ad-break-detection"),
		UNCATEGORIZED("uncategorized");

		private String label;
		LogCategory(String label) {
			this.label = label;
		}

		/**
		 * Returns the hyphenated label rather than the constant name; this string is what
		 * monitoring receives as "category".
		 */
		@Override
		public final String toString() {
			return this.label;
		}
	}
}
