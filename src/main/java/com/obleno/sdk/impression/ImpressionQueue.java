package com.obleno.sdk.impression;

import android.content.Context;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Provides a file-based impression queue.
 */
public final class ImpressionQueue {
	/** The queue, loaded from {@link #queueFile}. */
	private QueueData queue = new QueueData();
	
	/** The single instance of this class. */
	private static final ImpressionQueue INSTANCE = new ImpressionQueue();
	
	/** UTF-8 Charset, used to encode the saved JSON. */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	/** The total length of the queued URLs. */
	private long totalBytes = 0;
	
	/** The directory where {@link #queueFile} is saved. */
	private static File directory;
	
	/** The file where the queue is saved to disk. */
	private static File queueFile;
	
	/** Returns the number of queued impressions. */
	public static int size() {
		return INSTANCE.queue.requests.size();
	}

	/** Initializes the queue with a context and loads the already-existing local queue. */
	public static void init(final Context context) {
		directory = new File(context.getFilesDir(), "obleno");
		queueFile = new File(directory, "impressionQueue.json");
		load();
	}
	
	/** Adds impressions to the queue, drops the oldest ones while it is too large, and writes it back to disk. */
	public static void add(final Collection<Impression> impressions) {
		INSTANCE.queue.requests.addAll(impressions);
		for (Impression i : impressions)
			INSTANCE.totalBytes += i.url.toString().length();
		// The size check keeps at least one entry, so a single URL longer than the limit is still
		// kept and sent.
		while (INSTANCE.totalBytes > RemoteSettings.getInstance().impressionRequestsQueueByteSize && INSTANCE.queue.requests.size() > 1) {
			INSTANCE.totalBytes -= INSTANCE.queue.requests.get(0).url.toString().length();
			// Index 0 is the oldest entry because new impressions are appended at the end.
			INSTANCE.queue.requests.remove(0);
		}
		save();
	}
	
	/** Iterates over the entries of the queue. */
	public static Iterator<Impression> iterator() {
		return new QueueIterator(INSTANCE.queue.requests);
	}
	
	/** Iterator for the impression queue, goes from newest to oldest; removing an item updates the total and saves the queue. */
	final static class QueueIterator implements Iterator<Impression> {
		private final ListIterator<Impression> iterator;
		private Impression last = null;
		
		public QueueIterator(final List<Impression> list) {
			// Starting the list iterator at the end makes this walk run from newest to oldest.
			iterator = list.listIterator(list.size());
		}
		
		@Override
		public final boolean hasNext() {
			return iterator.hasPrevious();
		}
		
		@Override
		public final Impression next() {
			last = iterator.previous();
			return last;
		}
		
		@Override
		public final void remove() {
			iterator.remove();
			// Uses the item last returned by next, so remove must follow a next call.
			INSTANCE.totalBytes -= last.url.toString().length();
			save();
		}
	}
	
	/** Returns a {@code Gson} instance for this queue, or {@code null} if it cannot be created. */
	private static Gson createGson() {
		Gson gson = null;
		try {
			
			final GsonBuilder builder = new GsonBuilder();
			// Dates are written with a UTC offset so added times survive a reload.
			builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			gson = builder.create();
			
		} catch (final NoClassDefFoundError e) {
			Logger.debug(LogChannel.DEVELOPER_ERRORS, "SafeReporting", "Could not create gson. Missing implementation 'com.google.code.gson:gson:x.x.x' from gradle. Exception: " + e.getClass().getSimpleName() + " : " + e.getLocalizedMessage());
		} catch (Throwable e) {
			Logger.debug(LogChannel.ERRORS, "SafeReporting", "Could not create gson with exception: " + e.getClass().getSimpleName() + " : " + e.getLocalizedMessage());
		}
		return gson;
	}
	
	/** Saves the queue to disk in the save file. Creates the save directory if it does not already exist. */
	private static void save() {
	    // Called only after init has set both paths; otherwise saving fails with an exception.
	    if (directory == null || queueFile == null)
			throw new IllegalStateException("setContext not called before save");
		
		Gson gson = createGson();
		if (gson == null) {
			return;
		}
			
		final String json = gson.toJson(INSTANCE.queue);
		directory.mkdirs();
		File temp = new File(directory, "impressionQueue.json.tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(temp);
			out.write(json.getBytes(UTF8));
		} catch (final Exception e) {
			Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not save request queue: %s", e.getMessage()));
			return;
		} finally {
			try {
				if (out != null) out.close();
			} catch (final IOException e) {
				// ignored
			}
		}
		// Writing to a temp file and renaming means a failed write leaves the previous queue file
		// in place.
		if (!temp.renameTo(queueFile)) {
			Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not write %s", queueFile.getAbsolutePath()));
		}
	}
	
	/** Loads the queue from disk if the save file exists. */
	private static void load() {
		if (queueFile == null)
			throw new IllegalStateException("setContext not called before save");
		
		Gson gson = createGson();
		if (gson == null) {
			return;
		}
		
		QueueData loaded;
		try (FileReader reader = new FileReader(queueFile)) {
			// A missing or unreadable file is logged and leaves the current queue and byte total
			// unchanged.
			loaded = gson.fromJson(reader, QueueData.class);
		} catch (Exception e) {
			Logger.debug(LogChannel.ERRORS, "SafeReporting", String.format(Locale.ROOT, "Could not read request queue: %s", e.getMessage()));
			return;
		}
		// An empty file holds no queue; the current one is kept.
		if (loaded == null) {
			return;
		}
		INSTANCE.queue = loaded;

		// The byte total is rebuilt from the loaded URLs because it is not stored in the file. It
		// starts again from 0, since init may load the same file more than once.
		INSTANCE.totalBytes = 0;
		for (Impression i : INSTANCE.queue.requests)
			INSTANCE.totalBytes += i.url.toString().length();
	}
	
	/** Private constructor to prevent instantiation. */
	private ImpressionQueue() {}
	
	/** Wrapper class for queue JSON. */
	static final class QueueData {
		@SerializedName("requests")
		private final ArrayList<Impression> requests = new ArrayList<Impression>();
	}
}
