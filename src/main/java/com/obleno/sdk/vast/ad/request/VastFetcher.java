/*
 * Downloads a VAST document over HTTP(S), parses it into a DOM and turns it into an AdNode kept in
 * the creative field. load opens the connection, times the response-code call and, on HTTP 200,
 * hands the stream to parseResponse. A composite result is then loaded in turn with this fetcher
 * as its parent listener, while the static nesting counter stays below the depth limit. Failures
 * reach the listener through reportError, and onAdError also swaps creative for an empty ad.
 * timeout and compositeIndex are static, so every fetcher shares them.
 */
package com.obleno.sdk.vast.ad.request;

import com.obleno.sdk.RemoteSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.Ad.AdMode;
import com.obleno.sdk.model.Config;
import com.obleno.sdk.vast.AdListener;
import com.obleno.sdk.vast.AdNode;
import com.obleno.sdk.vast.CompositeAd;
import com.obleno.sdk.vast.EmptyAdParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Delegate class for fetching VAST (AdNode) responses.
 */
public class VastFetcher implements AdListener {

	private static final String logTag = "a";

	/**
	 * the connection timeout, in ms
	 */
	public static int timeout;
	/**
	 * Incremented once per nested composite load and reset to 0 when a non-composite result
	 * arrives or the limit is hit; with maxDepth 5, loads continue at values 0 to 3, so at most
	 * four nested loads happen.
	 */
	public static int compositeIndex; //Count and limit composite ad nesting
	/**
	 * On complete listener
	 */
	public AdListener listener;
	//The maximum nesting depth of composite ads
	private static int maxDepth = RemoteSettings.getInstance().maxWrapperRedirects;
	/**
	 * The ad reuqest result
	 */
	public AdNode creative;
	/**
	 * Set only on HTTP 200; HttpURLConnection gives -1 when the length header is absent.
	 */
	public int contentLength;
	/**
	 * Milliseconds spent in getResponseCode; the finally block records it even when that call
	 * fails.
	 */
	public long elapsedTime;
	private HttpURLConnection connection = null;

	/**
	 * Unlike onAdError, this leaves creative as it is.
	 */
	private void reportError(String error) {
		Logger.debug(LogChannel.ERRORS, logTag, "obleno errorExit " + error);
		if(this.listener!=null){
			this.listener.onAdError(error);
		}
	}

	/**
	 * Callback to notify about request completion
	 */
	@Override
	public final void onAdRequestCompleted() {
		Logger.debug(LogChannel.INFORMATIONAL, logTag, "Request completed:" + this.creative);
		Logger.debug(LogChannel.INFORMATIONAL, logTag, "anounce listener:" + this.listener);
		if(this.listener != null){
			this.listener.onAdRequestCompleted();
		}
	}

	/**
	 * Handles error scenarios
	 * @param error the error description
	 */
	@Override
	public final void onAdError(String error)
	{
		// Leaves a node whose getChildAds yields a single creative in mode "empty", in place of
		// whatever was parsed before.
		this.creative = new EmptyAdParser();

		if(this.listener != null)
			this.listener.onAdError(error);
	}

	/**
	 * Parses the VAST server response as a DOM
	 * @param input the response stream
	 * @param adMode the requested ad mode
	 */
	public final void parseResponse(InputStream input, AdMode adMode)
	{
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// refuse DOCTYPE declarations so external entities are never resolved
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// the parser does not support this feature
		}
		// Entity references stay as reference nodes instead of being replaced by their text.
		dbFactory.setExpandEntityReferences(false);
		DocumentBuilder dBuilder = null;
		try
		{
			dBuilder = dbFactory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			this.reportError(e.toString());
		}

		try
		{
			Document doc = dBuilder.parse(new InputSource(input));
			doc.getDocumentElement().normalize();

			this.creative = AdNode.parseAd(doc.getDocumentElement(), adMode);

			// An id of "composite" is taken to mean the node is a CompositeAd, which the casts
			// below rely on.
			if(this.creative != null && this.creative.id.equalsIgnoreCase("composite") && compositeIndex < maxDepth-1)
			{
				compositeIndex++;
				((CompositeAd)this.creative).parentListener = this;
				((CompositeAd)this.creative).load(adMode);
			}
			else
			{
				// Resetting here lets the next top-level request count its nesting from zero.
				compositeIndex = 0;
				this.onAdRequestCompleted();
			}
		}
		catch (SAXException | IOException | DOMException e)
		{
			this.reportError(e.toString());
		}
		catch (Exception e)
		{
			this.reportError(e.toString());
		}
	}

	/**
	 * Initiates the HTTP(S) connection to the VAST server
	 * @param sourceUrl the VAST request url
	 * @param adMode the requested ad mode
	 */
	public final void load(String sourceUrl, AdMode adMode)
	{
		Logger.debug(LogChannel.INFORMATIONAL, logTag, "load " + sourceUrl);

		URL url;
		try {
			url = new URL(sourceUrl);
		} catch (MalformedURLException e1) {
			Logger.debugWithInfo(LogChannel.ERRORS, logTag, "csi-bad-URL", Logger.LogCategory.FETCHING_ADS, "url is null");
			this.reportError(e1.toString());
			return;
		}

		try
		{
			if (Config.proxyHost != null)
			{
				final Inet4Address proxyAddress = (Inet4Address) Inet4Address.getByName(Config.proxyHost);
				// Only the host comes from Config; the proxy port is always 8888.
				final InetSocketAddress socketAddr = new InetSocketAddress(proxyAddress, 8888);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, socketAddr);
				this.connection = (HttpURLConnection) url .openConnection(proxy);
			}
			else
			{
				this.connection = (HttpURLConnection) url.openConnection();
			}

			// One value serves as both connect and read limit, in ms; a static int starts at 0,
			// which HttpURLConnection treats as no limit.
			this.connection.setReadTimeout(timeout);
			this.connection.setConnectTimeout(timeout);
		}
		catch (IOException e)
		{
			this.reportError(e.toString());
			return;
		}
		Logger.debug(LogChannel.INFORMATIONAL, logTag, "set timer at " + timeout + " miliseconds");
		long startTime = System.currentTimeMillis();

		int responseCode;
		try
		{
			// This call sends the request and reads the status line, so it is the step being
			// timed.
			responseCode = this.connection.getResponseCode();
		}
		catch (Exception e)
		{
			Logger.debugWithInfo(LogChannel.ERRORS, logTag, "csi-didFailWithError", Logger.LogCategory.FETCHING_ADS, e.getMessage());
			this.reportError(e.toString());
			return;
		}
		finally
		{
			long stopTime = System.currentTimeMillis();
			this.elapsedTime = stopTime - startTime;
		}

		// Any other code is an error; for example 204 is reported as "INCORRECT RETURN CODE: 204".
		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			InputStream input;
			try
			{
				input = this.connection.getInputStream();
				contentLength = this.connection.getContentLength();
			}
			catch (IOException e)
			{
				this.reportError(e.toString());
				return;
			}

			// Parsing runs on this thread, so listener callbacks, including those of nested
			// composite loads, fire before the disconnect below.
			this.parseResponse(input, adMode);
		}
		else
		{
			Logger.debugWithInfo(LogChannel.ERRORS, logTag, "csi-didFailWithError", Logger.LogCategory.FETCHING_ADS, "response code: " + responseCode);
			this.reportError("INCORRECT RETURN CODE: " + responseCode);
		}
		// Reached after parsing or a non-200 code, but skipped by the early returns above.
		this.connection.disconnect();
	}
}
