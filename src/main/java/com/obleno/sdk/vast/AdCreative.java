package com.obleno.sdk.vast;

import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.vast.creative.LinearCreative;
import com.obleno.sdk.vast.creative.NonLinearCreative;
import com.obleno.sdk.vast.creative.StubCreative;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.util.XmlUtils;
import com.obleno.sdk.vast.tracking.VastCustomTrackingEventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents a creative of a VAST ad. Subclasses provide the actual values.
 */
public class AdCreative{

	private static final String logTag = "i";

	protected Element element;

	public Element creativeElement;
	protected HashMap<String, Object> trackingEvents;
	protected int sequence;
	public String adId;
	protected ArrayList<String> clickThroughUrls;
	protected ArrayList<Tracker> clickTrackings;
	protected ArrayList<Tracker> customClicks;

	/**
	 * Shorthand for createCreative with stub set to false, so a "vast1linear" node always yields a
	 * LinearCreative here.
	 */
	public static AdCreative create(Element node, String nodeName, String adId, Element parent){
		return createCreative(node, nodeName, adId, parent, false);
	}
	/**
	 * Node names are matched case-insensitively; stub only affects "vast1linear", and any other
	 * unrecognised name returns null, so callers must check for null.
	 */
	public static AdCreative createCreative(Element node, String nodeName, String id, Element parent, boolean stub){
		if(nodeName.equalsIgnoreCase("vast1linear")){
			if(stub){
				return new StubCreative(node, id, parent);
			}else{
				return new LinearCreative(node, id, parent);
			}
		}

		else if(nodeName.equalsIgnoreCase("vast2nonLinear")){
			return new NonLinearCreative(node, id, parent);
		}

		else if(nodeName.equalsIgnoreCase("vast2companion")){
			return new CompanionAd(node, id, parent);
		}

		else{
			// unknown node names produce no creative
			return null;
		}
	}
	/**
	 * Base creatives carry no visitor cookie; this logs on the error channel and always returns
	 * null.
	 */
	public static String getVisitorCookie(){
		Logger.debug(LogChannel.ERRORS, logTag, "Non obleno creative vas asked for visitor cookie!");
		return null;
	}
	public static String getZone(){
		Logger.debug(LogChannel.ERRORS, logTag, "Non obleno creative was asked for zone");
		return null;
	}
	public static String getSessionId(){
		Logger.debug(LogChannel.ERRORS, logTag, "Non obleno creative was asked for sessionId");
		return null;
	}
	/**
	 * A {@link java.util.ArrayList} of click-through URLs
	 * @return returns the ad click-through URLs
	 */
	public ArrayList<String> getClickThroughUrls(){
		// Subclasses are expected to override this; the base version always returns null rather
		// than an empty list.
		Logger.debug(LogChannel.ERRORS, logTag, "82 Override");
		return null;
	}
	public final void setTrackingEvents(HashMap<String, Object> trackingEvents){
		this.trackingEvents = trackingEvents;
	}
	/**
	 * @return returns the video click trackings
	 */
	public ArrayList<Tracker> getClickTrackings(){
		Logger.debug(LogChannel.ERRORS, logTag, "88 Override");
		return null;
	}
	/**
	 * @param baseTrackingEvents the base events list that is expanded with the custom tracking events
	 * @return the Base event list added with the custom tracking event
	 */
	protected final HashMap<String, Object> mergeCustomTrackingEvents (HashMap<String, Object> baseTrackingEvents)
	{
		// Custom tracking events are read from the CustomTracking extension nodes under
		// creativeElement; the result may be null when none exist.
		HashMap<String, Object> customTrackingEvents = getCustomTrackings();

		Logger.debug(LogChannel.INFORMATIONAL, logTag, "trackingEvents" + "=" + baseTrackingEvents);
		Logger.debug(LogChannel.INFORMATIONAL, logTag, "customTrackingEvents" + "=" + customTrackingEvents);

		if (customTrackingEvents != null)
		{

			for (HashMap.Entry<String, Object> entry : customTrackingEvents.entrySet())
			{
				String key = entry.getKey();
				// Events with no existing entry get a fresh list, so custom URLs are appended
				// after any base trackers rather than replacing them.
				if (baseTrackingEvents.get(key) == null)
					baseTrackingEvents.put(key, new ArrayList<Object>());
				// Assumes every value in the base map is an ArrayList; any other value type throws
				// ClassCastException here.
				ArrayList<Object> currentCustomTrackingEventTypeList = (ArrayList<Object>) baseTrackingEvents.get(key);

				ArrayList<String> urls = (ArrayList<String>) entry.getValue();
				for (int i = 0 ; i < urls.size() ; ++i)
				{
					String url = urls.get(i) ;
					// Each URL becomes its own tracker, e.g. two "start" URLs add two trackers to
					// the "start" list.
					currentCustomTrackingEventTypeList.add(new VastCustomTrackingEventTracker(url));
				}
			}
		}

		Logger.debug(LogChannel.INFORMATIONAL, logTag, "trackingEvents size=" + baseTrackingEvents.size() + " trackingEvents=" + baseTrackingEvents);
		// The same map passed in is mutated and returned, so callers see the merge in their own
		// map as well.
		return baseTrackingEvents;
	}

	/**
	 * Return a list of urls to perform custom click
	 * @return returns custom click tracker list
	 */
	public ArrayList<Tracker> getCustomClicks(){
		Logger.debug(LogChannel.ERRORS, logTag, "Custom clicks Override");
		return null;
	}
	/**
	 * The ' trackingEvents' value is a {@link java.util.HashMap} where the key is the action name
	 * (e.g. 'start') and the value is a {@link java.util.ArrayList} with the entries for that action.
	 * @return returns the trackingEvents
	 */
	public HashMap<String, Object> getTrackingEvents(){
		Logger.debug(LogChannel.ERRORS, logTag, "Tracking events Override");
		return null;
	}

	/**
	 * Get corresponding AdParameter value
	 * @return the string representation of the AdParameters
	 */
	public final String getAdParameters() {
		return XmlUtils.getTagText(element, "AdParameters");
	}

	/**
	 * Populate a HashMap with the Custom Tracking Information
	 * @return return a list of custom tracking url associated to event, or null when there are none
	 */
	protected final HashMap<String, Object> getCustomTrackings(){
		ArrayList<Element> customTracking = new ArrayList<Element>();
		// The extension nodes found are Extension elements or elements inside them.
		for (Node extensionNode : XmlUtils.getExtensionNodes(creativeElement, "CustomTracking")) {
			customTracking.add((Element) extensionNode);
		}
		HashMap<String, Object> returnedEvents = null;

		// The map is only created when at least one CustomTracking node exists, so null means no
		// nodes rather than no events.
		if (customTracking.size() > 0){
			returnedEvents = new HashMap<String, Object>();
		}
		for (Element ct: customTracking)
		{
			// read from the current Custom Tracking node
			if(ct != null)
			{
				NodeList currentNodeTrackingEvent = ct.getElementsByTagName("TrackingEvents");
				if (currentNodeTrackingEvent.getLength() > 0)
				{
					NodeList tracking;
					for (int i=0; i < currentNodeTrackingEvent.getLength(); i++)
					{
						tracking = ((Element)currentNodeTrackingEvent.item(i)).getElementsByTagName("Tracking");
						for (int j=0; j < tracking.getLength(); j++)
						{
							//Create trackers.
							if (returnedEvents.get(((Element)tracking.item(j)).getAttribute("event")) == null){
								returnedEvents.put(((Element)tracking.item(j)).getAttribute("event"), new ArrayList<String>());
							}
							//CustomTracking: the URL is placed within the 'Tracking' TAG
							((ArrayList<String>) returnedEvents.get(  ( (Element) tracking.item(j)).getAttribute("event")  ) ).add(   XmlUtils.getTextContent( (Element) tracking.item(j)) );
							Logger.debug(LogChannel.INFORMATIONAL, logTag, "~custom event: " + ((Element)tracking.item(j)).getAttribute("event") + "->" +   XmlUtils.getTextContent( (Element) tracking.item(j)) );

						}
					}
				}
			}
		}
		// A non-null map may still be empty when CustomTracking nodes hold no Tracking children.
		if(returnedEvents != null) {
			return returnedEvents;
		} else {
			Logger.debug(LogChannel.ERRORS, logTag, "No Custom events for Custom Trackings" );
			return null;
		}
	}

	/**
	 * Duration in seconds, provided by subclasses
	 * @return  returns -1 when not overridden
	 */
	public int getDuration(){
		// -1 marks a creative that does not supply a duration.
		Logger.debug(LogChannel.ERRORS, logTag, "Non obleno non linear is checking for this");
		return -1;
	}
	/**
	 * Enum the ressource type
	 */
	protected CompanionAd.ResourceType mediaFile;
}
