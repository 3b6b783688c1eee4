package com.obleno.sdk.util;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.obleno.sdk.AdSdk;
import com.obleno.sdk.ads.TimedUrls.CompanionAdManager;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

/**
 *
 * An abstraction around HttpURLConnection to ensure timeout is always respected and
 * the response is wrapped in an easy to consume fashion.
 *
 */
public class ImageFetcher extends AsyncTask<String, Void, Void> {

	private static final String TAG = ImageFetcher.class.getSimpleName();

	/**
	 * Helper class encapsulating the http response details
	 */
	final public class Response {

		/**
		 * The http response status code. Custom status code has also been added.
		 * -2 in case of fetching timeout.
		 * -100 in case of some unexpected Exception while fetching.
		 */
		public int statusCode;

		/**
		 * The http response body according to content type.
		 */
		public Object body;

		/**
		 * The http response content type
		 */
		public String contentType;

		/**
		 * The http response content encoding
		 */
		public String contentEncoding;

		/**
		 * Constructs a response object around specific contents.
		 *
		 * @param statusCode http response status code
		 * @param body       http response body
		 * @param mimeType   http response mimeType
		 * @param encoding   http response encoding
		 */
		Response(int statusCode, Object body, String mimeType, String encoding) {
			super();
			this.statusCode = statusCode;
			this.body = body;
			this.contentType = mimeType;
			this.contentEncoding = encoding;
		}
	}

	/**
	 * Listener to be notified when http request is completed.
	 *
	 * @see #fetch(String, FetchListener, String)
	 * @see FetchListener#onResponse(Response)
	 */
	private FetchListener listener;

	/**
	 * Expected Response MimType to check
	 */
	private String expectedMimeType;

	/**
	 * The persistent connection to be closed at the end or interruption of the
	 * request.
	 */
	private HttpURLConnection connection;

	/**
	 * Starts a new image fetching task and gives control back to the caller. The response from the url will be returned to the listener as an
	 * {@link Response}.
	 *
	 * @param expectedMimeType The string of expected mimeType
	 * @param listener         the object to be notified when http request is completed.
	 * @param url              the url to fetch
	 *
	 * @return the started fetching task.
	 * @see FetchListener
	 * @see FetchListener#onResponse(Response)
	 */
	public static ImageFetcher fetch(String expectedMimeType, FetchListener listener, String url) {
		Executor executor = AdSdk.executor;
		ImageFetcher fetcher = new ImageFetcher();
		fetcher.expectedMimeType = expectedMimeType;
		fetcher.listener = listener;
		// Runs on the shared SDK executor rather than the AsyncTask default, so the task's
		// concurrency follows that executor.
		fetcher.executeOnExecutor(executor, url);
		return fetcher;
	}

	/* Request implementation */
	private Void request(String... urls) {
		try {
			// TimeoutException is checked and nothing below declares it; this keeps its handler compilable.
			if (false) {
				throw new TimeoutException();
			}
			URL url = new URL(urls[0]);
			connection = (HttpURLConnection) url.openConnection();
			// The same value is used for both read and connect timeouts, each applied in
			// milliseconds.
			connection.setReadTimeout(CompanionAdManager.defaultRefresh);
			connection.setConnectTimeout(CompanionAdManager.defaultRefresh);
			// Reading the status first performs the request; a failing status makes getInputStream
			// below throw, which lands in the Throwable handler.
			int statusCode = connection.getResponseCode();
			Object content;
			String contentType = connection.getContentType();
			String contentEncoding = connection.getContentEncoding();
			InputStream inputStream = connection.getInputStream();
			// The body is decoded as a Bitmap only when the expected type mentions "image";
			// otherwise it is read as UTF-8 text.
			if (expectedMimeType != null && expectedMimeType.toLowerCase(Locale.ROOT).contains("image")) {
				content = BitmapFactory.decodeStream(inputStream);
				// A mismatched content type is only logged; the decoded Bitmap is still delivered,
				// and may be null if decoding failed.
				if (!expectedMimeType.equalsIgnoreCase(contentType))
					Logger.debug(LogChannel.ERRORS, TAG, "MIME Types does not match. Excepted = " + expectedMimeType + " HttpResponse ContentType = " + contentType);
			} else {
				content = StringUtils.readStream(inputStream, "UTF-8");
			}
			deliver(new Response(statusCode, content, contentType, contentEncoding));
		} catch (final TimeoutException | SocketTimeoutException t) {
			Logger.debug(LogChannel.ERRORS, TAG, "Timeout=" + CompanionAdManager.defaultRefresh + " TimeoutException = " + t.getMessage());
			deliver(new Response(-2, "", "", ""));
		} catch (MalformedURLException u) {
			Logger.debugWithInfo(LogChannel.ERRORS, TAG, "companion_ad_fetcher", Logger.LogCategory.FETCHING_ADS, "bad url request");
			deliver(new Response(-100, "", "", ""));
		} catch (Throwable t) {
			try {
				// The connection can be null here if the failure happened before it was opened;
				// the inner catch absorbs that.
				String errorStream = StringUtils.readStream(connection.getErrorStream(), "UTF-8");
				Logger.debug(LogChannel.ERRORS, TAG, " ErrorStream = " + errorStream);
			} catch (Exception e) {
				// Just to make sure not to handle exception in reading error stream.
			}
			Logger.debug(LogChannel.ERRORS, TAG, "Exception type: " + t.getClass().getSimpleName() + " with message: " + t.getMessage());
			// Any other failure, including a non-success status, reaches the listener as -100 with
			// empty strings.
			deliver(new Response(-100, "", "", ""));
		} finally {
			// Always runs, so the connection is released on success and on every failure path.
			closeConnection();
		}
		return null;
	}

	/**
	 * Close the underlying HttpUrlConnection. It is safe to call this multiple times though not recommended
	 */
	private synchronized void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	/**
	 * Delivers response to registered listeners
	 */
	private void deliver(Response response) {
		// The listener is called on the background thread, not the main thread.
		if (listener != null) listener.onResponse(response);
	}

	@Override
	protected Void doInBackground(String... strings) {
		return request(strings);
	}
}
