package com.obleno.sdk.impression;

import android.content.Context;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Regularly checks the impression queue for requests to send. */
public final class ImpressionDispatcher {
	
	private SenderLoop worker = new SenderLoop();
	
	/** Initializes the queue and starts the {@link SenderLoop} on a new daemon thread. */
	public ImpressionDispatcher(final Context context) {
		ImpressionQueue.init(context);
		Thread thread = new Thread(worker, "SafeReporting");
		// Like the SDK's other background threads, the sender never keeps the process alive.
		thread.setDaemon(true);
		thread.start();
	}
	
	List<Impression> pendingImpressions = null; 

	/**
	 * Hands impressions to the sender loop, which merges them into the queue (saving it to disk)
	 * and sends them; the loop is woken if it waits for work.
	 */
	final synchronized void add(final List<Impression> impressions) {
		if (pendingImpressions == null) {
			pendingImpressions = new ArrayList<Impression>();
		}
		pendingImpressions.addAll(impressions);
		notifyAll();
	}
	
	/** Sends queued impressions, backing off after failed attempts. */
	final class SenderLoop implements Runnable {
		volatile long nextAttemptNanos, backoffNanos;

		@Override
		public final void run() {
			nextAttemptNanos = System.nanoTime();
			backoffNanos = 0L;
			
			final Map<String, Boolean> domainsReached = new HashMap<String, Boolean>();
			
			int impressionQueueSize = ImpressionQueue.size();
			Iterator<Impression> queueIterator = null;
			
			while (true) {
				if (queueIterator == null || !queueIterator.hasNext()) {
					queueIterator = ImpressionQueue.iterator();
					// The per-host record resets at the start of each pass over the queue.
					domainsReached.clear();
				}
				
				List<Impression> pendingImpressions;
				synchronized (ImpressionDispatcher.this) {
					// Attempt to retrieve the pending impressions list
					pendingImpressions = ImpressionDispatcher.this.pendingImpressions;
					if (pendingImpressions != null && !pendingImpressions.isEmpty()) {
						// The shared list is taken and cleared under the lock so each batch is
						// merged once.
						ImpressionDispatcher.this.pendingImpressions = null;
					} else {
						pendingImpressions = null;
					}
					
					// If the pendingImpressions list is empty and the impression queue is empty or it's waiting to continue iterating
					if (pendingImpressions == null && (!queueIterator.hasNext() || System.nanoTime() < nextAttemptNanos)) {
						// Nanoseconds become milliseconds; an empty queue gives 0, which makes
						// wait block until notified.
						long delayMillis = queueIterator.hasNext() ? (nextAttemptNanos - System.nanoTime()) / 1000000 : 0;
						// Rounding can yield 0 with work pending, and wait(0) would block
						// indefinitely, so at least 1ms is used.
						if (queueIterator.hasNext() && delayMillis == 0) {
							delayMillis = 1;
						}
						
						Logger.debug(LogChannel.INFORMATIONAL, "SafeReporting", String.format(Locale.ROOT, "Sleeping for %dms", delayMillis));
						
						try {
							ImpressionDispatcher.this.wait(delayMillis);
						} catch (InterruptedException e) {
						}
						
						continue;
					}
				}
	 
				// Merge the retrieved pending impressions into the queue and restart iteration
				if (pendingImpressions != null) {
					ImpressionQueue.add(pendingImpressions);
					impressionQueueSize = ImpressionQueue.size();
					// The iterator restarts after a merge because adding changes the list under
					// the old iterator.
					queueIterator = ImpressionQueue.iterator();
				}
				
				final Impression impression = queueIterator.next();
				
				boolean expire = false;
				// Impressions without a timestamp get the current time
				if (impression.addedDate == null) {
					impression.addedDate = new Date();
				}
				long age = System.currentTimeMillis() - impression.addedDate.getTime();
				
				// Whole hours are compared, e.g. an age of 7,199,999ms counts as 1 hour.
				expire = age / 3600000 >= RemoteSettings.getInstance().impressionRequestsMaxAgeHours;
				
				if (expire) {
					queueIterator.remove();
					impressionQueueSize = ImpressionQueue.size();

					continue;
				}
				
				// While backing off, try each host only once per pass over the queue
				if (backoffNanos >= RemoteSettings.getInstance().uniqueHostImpressionRequestInterval * 1000000L) {
					final String domain = impression.url.getHost();
					boolean domainReached = domainsReached.containsKey(domain) ? domainsReached.get(domain).equals(true) : false;
					
					if (domainReached) {
						continue;
					} else {
						domainsReached.put(domain, true);
					}
				}
				
				if (send(impression)) {
					queueIterator.remove();
					impressionQueueSize = ImpressionQueue.size();

					// Any success clears the backoff so the next attempt is not delayed.
					backoffNanos = 0;
				} else {
					// The first failure waits one second; each further failure doubles the wait up
					// to the configured maximum, e.g. 1s, 2s, 4s.
					if (backoffNanos == 0)
						backoffNanos = 1000000000;
					else {
						backoffNanos = backoffNanos * 2;
						if (backoffNanos > RemoteSettings.getInstance().impressionRequestsMaxInterval * 1000000L)
							backoffNanos = RemoteSettings.getInstance().impressionRequestsMaxInterval * 1000000L;
					}
					nextAttemptNanos = System.nanoTime() + backoffNanos;
				}
			}
		}
	}
	
	/** Attempts to send the {@code impression}. Returns {@code true} if it was successfully sent and should not be retried. */
	static boolean send(final Impression impression) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) impression.url.openConnection();
			conn.setConnectTimeout(RemoteSettings.getInstance().impressionRequestsTimeout);
			conn.setReadTimeout(RemoteSettings.getInstance().impressionRequestsTimeout);
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			
			final int responseCode = conn.getResponseCode();
			// Only HTTP 200 counts as delivered; any other code keeps the impression for retry.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				return true;
			} else {
				Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Impression request failed: got HTTP %d", conn.getResponseCode()));
				return false;
			}
		} catch (final IOException e) {
			Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not send impression request: %s", e.getMessage()));
		} finally {
			if (conn != null) conn.disconnect();
		}
		return false;
	}
}
