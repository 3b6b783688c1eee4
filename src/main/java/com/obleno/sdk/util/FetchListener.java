package com.obleno.sdk.util;

/**
 * Contract that must be implemented by fetch listeners.
 *
 * @see ImageFetcher#fetch(String, FetchListener, String)
 */
public interface FetchListener {

	/**
	 * Called back whenever an http request is completed.
	 * <p>In the event of failure, {@link com.obleno.sdk.util.ImageFetcher.Response#statusCode} is set to a custom status code.</p>
	 * <p>The content of {@link com.obleno.sdk.util.ImageFetcher.Response#body} is an empty String in the event of failure.</p>
	 * <p>In the event of success:</p>
	 * <ul>
	 * <li>If the expected MIME type is not an image type, {@link com.obleno.sdk.util.ImageFetcher.Response#body} contains a String.</li>
	 * <li>If the expected MIME type is an image type, {@link com.obleno.sdk.util.ImageFetcher.Response#body} contains the decoded Bitmap.</li>
	 * </ul>
	 * <p>{@link ImageFetcher.Response#contentType} is an empty String in the event of failure.</p>
	 * <p>{@link ImageFetcher.Response#contentEncoding} is an empty String in the event of failure.</p>
	 *
	 * @param response Wrapper object between a http request and its response
	 * @see ImageFetcher.Response
	 */
	void onResponse(ImageFetcher.Response response);
}
