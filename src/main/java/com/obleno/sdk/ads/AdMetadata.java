/*
 * Turns a comma-separated stream of Base64 "key=value" items into ad metadata, then answers
 * questions about the ad from it. parseKeyValues may get the stream in pieces. An item cut off
 * without a trailing comma is kept in the static leftover and joined to the next call's first
 * item, so every instance shares that buffer and pieces must arrive in order. A ctx value holding
 * an interactive segment, marked "|i:", is also decoded into a Payload. For a server-side ad, that
 * payload decides isInteractiveAd, which in turn shapes hasCompanionBanner. buildSkipInfo turns a
 * client-side ad's interactive events into skipInfo.
 */
package com.obleno.sdk.ads;

import android.util.Base64;

import com.obleno.sdk.Ad;
import com.obleno.sdk.alert.TrackingUrls;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;
import com.obleno.sdk.vast.AdCreative;
import com.obleno.sdk.vast.VastAd;
import com.obleno.sdk.vast.creative.CompanionAd;
import com.obleno.sdk.vast.ad.model.tracking.FinishedElement;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEvent;
import com.obleno.sdk.vast.ad.model.tracking.InteractiveEventList;
import com.obleno.sdk.vast.model.interactive.action.ActionType;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AdMetadata
  implements Ad
{
  /**
   * Holds the fragment carried between parseKeyValues calls; because it is static, one fragment is
   * shared by all instances.
   */
  private static String leftover = "";
  private String adId;
  private VastAd adContext = null;
  /**
   * Holds the raw ctx value, still encoded; parsePayload and hasCompanionBanner decode it when
   * they need it.
   */
  private String oblenoContext;
  /**
   * Starts as server-side, and no code in this class assigns it again.
   */
  private Ad.AdMode adMode = Ad.AdMode.SERVER_SIDE;
  public String companionZoneId;
  /**
   * Cache built by hasCompanionBanner: the context with its interactive segments removed, then
   * Base64-encoded; reset sets it back to null.
   */
  private String encodedContext = null;
  private long durationMillis;
  public ArrayList<CompanionAd> creatives;
  private AdMetadata.Payload payload;
  public TrackingUrls skipInfo;
  
  /**
   * Private, so parseKeyValues is the only way to get an instance; reset gives every field its
   * empty default, with duration at -1.
   */
  private AdMetadata()
  {
    reset();
  }
  
  /**
   * A text with no comma cannot finish any item, so it is only appended to leftover and null is
   * returned. Example: leftover "ab" and text "cd,ef,gh" decode "abcd" and "ef" and keep "gh" for
   * the next call. Unknown keys are logged, not rejected. A non-numeric duration or pos throws
   * NumberFormatException out of this method before leftover is updated.
   */
  public static AdMetadata parseKeyValues(String text)
  {
    if (!text.contains(","))
    {
      leftover += text;
      return null;
    }
    AdMetadata metadata = new AdMetadata();
    // "a,b," holds two complete items; "a,b" leaves "b" incomplete. The limit -1 keeps empty
    // items, so a text that begins with a comma (even ",") still has the first item, which the
    // held-back fragment is joined onto.
    String[] items = text.split(",", -1);
    // without a trailing comma the last item is incomplete and is kept for the next call
    boolean lastIncomplete = !text.endsWith(",");
    for (int i = 0; i < items.length - (lastIncomplete ? 1 : 0); i++)
    {
      String encoded = items[i];
      // Only the first item can continue the fragment left by the previous call.
      if ((i == 0) && (leftover != null) && (leftover.length() > 0)) {
        encoded = leftover + encoded;
      }
      // Empty items, as from ",," or a leading comma with nothing held back, are skipped.
      if (encoded.length() > 0)
      {
        String keyValue = null;
        try
        {
          // Bad Base64 throws and is swallowed, leaving keyValue null so the item is only logged.
          keyValue = new String(Base64.decode(encoded, Base64.DEFAULT));
        }
        catch (Exception e) {}
        if (keyValue == null) {
          Logger.debug(LogChannel.INFORMATIONAL, "processKeyValueString", "keyValueString is null.");
        } else {
          boolean processed = true;
          // Keys are matched by prefix, and each substring offset is the prefix length, e.g. 5 for
          // "adId=" and 9 for "duration=".
          if (keyValue.startsWith("adId="))
          {
            metadata.adId = keyValue.substring(5, keyValue.length());
          }
          else if (keyValue.startsWith("duration="))
          {
            metadata.durationMillis = Long.parseLong(keyValue.substring(9, keyValue.length()));
          }
          else if (keyValue.startsWith("ctx="))
          {
            metadata.oblenoContext = keyValue.substring(4, keyValue.length());
            // A second ctx item replaces oblenoContext but not the payload, because parsePayload
            // returns at once when one already exists.
            metadata.parsePayload(metadata.oblenoContext);
          }
          else if (keyValue.startsWith("czid="))
          {
            metadata.companionZoneId = keyValue.substring(5, keyValue.length());
          }
          else if (keyValue.startsWith("pos="))
          {
            // the position is only validated, not stored
            Long.parseLong(keyValue.substring(4, keyValue.length()));
          }
          else
          {
            processed = false;
          }
          if (processed) {
            Logger.debug(LogChannel.INFORMATIONAL, "processKeyValueString", "processed: " + keyValue);
          } else {
            Logger.debug(LogChannel.ERRORS, "processKeyValueString", "received unknown item: " + keyValue + ". You probably should update the Obleno SDK.");
          }
        }
      }
    }
    // A trailing comma makes the last item empty and already handled, so the fragment is cleared;
    // otherwise the unprocessed last item becomes the new fragment.
    leftover = lastIncomplete ? items[(-1 + items.length)] : "";
    return metadata;
  }
  
  /**
   * Collects media URLs from action params. A direct mediaFile entry is used alone; otherwise each
   * object in multipleKeywords, or failing that in buttons, gives the params of its actionType.
   * Those params are searched the same way recursively, and a URL already in the list is dropped.
   * Null or empty params return null. A malformed URL or bad JSON is logged, and the URLs gathered
   * before it are still returned.
   */
  private List<URL> getMediaFileUrls(Map<String, String> params)
  {
    if ((params == null) || (params.size() == 0)) {
      return null;
    }
    ArrayList<URL> urls = new ArrayList<URL>();
    try
    {
      if (params.containsKey("mediaFile"))
      {
        URL url = new URL(params.get("mediaFile"));
        urls.add(url);
      }
      else
      {
        // Only one list is read: multipleKeywords wins over buttons when both are present.
        if (params.containsKey("multipleKeywords"))
        {
          JSONArray keywords = new JSONArray(params.get("multipleKeywords"));
          for (int j = 0; j < keywords.length(); j++)
          {
            List<URL> nestedUrls = getMediaFileUrls(new FinishedElement(keywords.getJSONObject(j).getJSONObject("actionType")).params);
            if ((nestedUrls != null) && (nestedUrls.size() > 0))
            {
              Iterator<URL> it = nestedUrls.iterator();
              while (it.hasNext())
              {
                URL url = it.next();
                if (!urls.contains(url)) {
                  urls.add(url);
                }
              }
            }
          }
        }
        else if (params.containsKey("buttons"))
        {
          JSONArray buttons = new JSONArray(params.get("buttons"));
          for (int i = 0; i < buttons.length(); i++)
          {
            List<URL> nestedUrls = getMediaFileUrls(new FinishedElement(buttons.getJSONObject(i).getJSONObject("actionType")).params);
            if ((nestedUrls != null) && (nestedUrls.size() > 0))
            {
              Iterator<URL> it = nestedUrls.iterator();
              while (it.hasNext())
              {
                URL url = it.next();
                if (!urls.contains(url)) {
                  urls.add(url);
                }
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Logger.debug(LogChannel.ERRORS, "OblenoSDK", "Error getting media file url: " + e.toString());
    }
    return urls;
  }
  
  /**
   * Decodes the context, splits it on "^" and takes only the first segment that contains "|i:". It
   * drops that segment's first three characters, so a segment "|i:Q" becomes "Q", and decodes the
   * rest into a Payload. If building the Payload throws, payload stays null and a later call tries
   * again.
   */
  private void parsePayload(String context)
  {
    if (this.payload != null) {
      return;
    }
    String decoded = StringUtils.decode(context);
    if (decoded.contains("|i:"))
    {
      String[] segments = decoded.split("\\^");
      for (int i = 0; i < segments.length; i++)
      {
        String segment = segments[i];
        if (segment.contains("|i:"))
        {
          String encodedPayload = segment.substring(3);
          try
          {
            this.payload = new AdMetadata.Payload(encodedPayload);
          }
          catch (Exception e) {}
          return;
        }
      }
    }
  }
  
  private void reset()
  {
    this.adId = "";
    this.oblenoContext = "";
    this.companionZoneId = "";
    this.durationMillis = -1L;
    this.payload = null;
    this.encodedContext = null;
    this.creatives = null;
  }
  
  @Override
  public String getAdId()
  {
    return this.adId;
  }
  
  public VastAd getAdContext()
  {
    return this.adContext;
  }
  
  public Ad.AdMode getAdMode()
  {
    return this.adMode;
  }
  
  public String getOblenoContext()
  {
    return this.oblenoContext;
  }
  
  public String getCompanionZoneId()
  {
    return this.companionZoneId;
  }
  
  public long getDurationMillis()
  {
    return this.durationMillis;
  }
  
  /**
   * Tries parsing again on every call while payload is null, so a failed decode is retried here.
   */
  public final AdMetadata.Payload getPayload()
  {
    parsePayload(this.oblenoContext);
    return this.payload;
  }
  
  /**
   * Client-side ads need only a non-empty ctx value. An interactive server-side ad checks the
   * context with its interactive segments removed. The segments left are rejoined with "^", so a
   * decoded "A^B|i:x^C" becomes "A^C". That result is Base64-encoded and cached in encodedContext.
   * A non-interactive server-side ad checks oblenoContext as it is. Any other mode returns false.
   */
  public boolean hasCompanionBanner()
  {
    String context;
    switch (getAdMode())
    {
    case CLIENT_SIDE: 
      return (getOblenoContext() != null) & !getOblenoContext().isEmpty();
    case SERVER_SIDE: 
      if (isInteractiveAd())
      {
        context = this.encodedContext;
        if (context == null)
        {
          StringBuffer plainContext = new StringBuffer();
          // the context without its interactive part
          String decoded = StringUtils.decode(this.oblenoContext);
          if (decoded.contains("|i:"))
          {
            String[] segments = decoded.split("\\^");
            for (int j = 0; j < segments.length; j++)
            {
              String segment = segments[j];
              if (!segment.contains("|i:"))
              {
                if (plainContext.length() > 0) {
                  plainContext.append("^");
                }
                plainContext.append(segment);
              }
            }
          }
          // Cached so later calls skip decoding and re-encoding; only reset clears it.
          this.encodedContext = new String(Base64.encode(plainContext.toString().getBytes(), Base64.DEFAULT));
          context = this.encodedContext;
        }
      }
      else
      {
        context = this.oblenoContext;
      }
      return (context != null) && (!context.isEmpty());
    default: 
      return false;
    }
  }
  
  /**
   * Client-side ads count as interactive when the VAST context exists and its creative element is
   * set; the cast requires that context to be an AdCreative. Server-side ads count as interactive
   * when a payload can be parsed from ctx.
   */
  public boolean isInteractiveAd()
  {
    switch (getAdMode())
    {
    case CLIENT_SIDE: 
      return (getAdContext() != null) && (((AdCreative)getAdContext()).creativeElement != null);
    case SERVER_SIDE: 
      return getPayload() != null;
    default: 
      return false;
    }
  }
  
  /**
   * Acts only for client-side interactive ads; otherwise skipInfo is left as it was. Each
   * skipOffsetInMillis value overwrites the one before, so offsets 5000 then 3000 give 3000. Media
   * URLs from action params and method params are merged in event order with no duplicates. A
   * non-numeric offset throws NumberFormatException.
   */
  public final void buildSkipInfo(InteractiveEventList eventList)
  {
    boolean skipAd = false;
    long skipOffset = 0L;
    ArrayList<URL> urls = new ArrayList<URL>();
    if ((getAdMode() == Ad.AdMode.CLIENT_SIDE) && (isInteractiveAd()))
    {
      Iterator<InteractiveEvent> eventIterator = eventList.events.iterator();
      while (eventIterator.hasNext())
      {
        InteractiveEvent event = eventIterator.next();
        if (event.actionType != null)
        {
          // Once one event has a SKIP_AD action type, later events cannot set the flag back to
          // false.
          if (!skipAd) {
            skipAd = event.actionType.actionType == ActionType.SKIP_AD;
          }
          Map<String, String> actionParams = event.actionType.params;
          if (actionParams != null)
          {
            if (actionParams.containsKey("skipOffsetInMillis")) {
              skipOffset = Long.parseLong(actionParams.get("skipOffsetInMillis"));
            }
            List<URL> actionUrls = getMediaFileUrls(actionParams);
            if (actionUrls != null)
            {
              Iterator<URL> urlIterator = actionUrls.iterator();
              while (urlIterator.hasNext())
              {
                URL url = urlIterator.next();
                if (!urls.contains(url)) {
                  urls.add(url);
                }
              }
            }
          }
        }
        if (event.method != null)
        {
          Map<String, String> methodParams = event.method.params;
          if (methodParams != null)
          {
            List<URL> methodUrls = getMediaFileUrls(methodParams);
            if (methodUrls != null)
            {
              Iterator<URL> urlIterator = methodUrls.iterator();
              while (urlIterator.hasNext())
              {
                URL url = urlIterator.next();
                if (!urls.contains(url)) {
                  urls.add(url);
                }
              }
            }
          }
        }
      }
      this.skipInfo = new TrackingUrls(skipOffset, skipAd, urls);
    }
  }
  
  /**
   * Returns null when creatives is null or empty.
   */
  public final CompanionAd getFirstCreative()
  {
    if ((this.creatives != null) && (this.creatives.size() > 0)) {
      return this.creatives.get(0);
    }
    return null;
  }
  
  /**
   * Calls isInteractiveAd and hasCompanionBanner, so printing may parse the payload and fill the
   * encodedContext cache.
   */
  public String toString()
  {
    return super.toString() + "\nAdID: " + this.adId + "\nOblenoContext: " + this.oblenoContext + "\nCompanionZoneId: " + this.companionZoneId + "\nDurationMilliseconds: " + this.durationMillis + "\nAdType: " + this.adMode.toString() + "\nisInteractiveAd: " + isInteractiveAd() + "\nhasCompanionBanner: " + hasCompanionBanner();
  }
  
  /**
   * Holds the decoded interactive segment; as an inner class, each instance belongs to an
   * AdMetadata.
   */
  public final class Payload
  {
    public String value;
    
    public Payload(String encoded)
    {
      this.value = StringUtils.decode(encoded);
    }
  }
}
