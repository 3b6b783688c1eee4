/*
 * Groups ad nodes into a tree and merges a wrapper's data into the creatives beneath it. A
 * composite set up through initBase acts as a wrapper: load fetches its wrapperUrl through a
 * VastFetcher, whose callback, onAdRequestCompleted, adds the fetched node as a child. A composite
 * without a fetcher starts the fetch of each child composite and finishes only when none of them
 * is still pending, so completion climbs the tree through parentListener. getChildAds then
 * flattens the tree once, passing each child creative through mergeAd when a wrapper ad is
 * present, and caches the result.
 */
package com.obleno.sdk.vast;

import com.obleno.sdk.Ad.AdMode;
import com.obleno.sdk.tracking.Tracker;
import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.ad.model.Linear;
import com.obleno.sdk.vast.ad.model.Creative;
import com.obleno.sdk.vast.ad.model.NonLinear;
import com.obleno.sdk.vast.ad.request.VastFetcher;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CompositeAd extends AdNode implements AdListener
{
    private static final String LOG_TAG;
    /**
     * initBase sets this from the wrapper ad's media URL, and load hands it to the fetcher.
     */
    public String wrapperUrl;
    protected ArrayList<AdNode> childAds;
    public AdListener parentListener;
    /**
     * Stays null unless initBase has run; both load and onAdRequestCompleted branch on it.
     */
    public VastFetcher adRequest;
    protected BaseAd baseAd;
    /**
     * Filled on the first getChildAds call and returned unchanged on every later call.
     */
    private ArrayList creativesCache;
    
    public CompositeAd() {
        this.childAds = new ArrayList<>();
        this.id = "composite";
    }
    
    private Creative mergeAd(final Creative creative, final Placeholder placeholder) {
        final Creative merged = new Creative();
        // The wrapper's impression trackers are combined with the child's, while the external tag
        // list from BaseAd is always empty.
        merged.impressionTrackers = StringUtils.mergeLists(this.baseAd.getImpressionTrackers(), creative.impressionTrackers);
        merged.externalTagImpressions = StringUtils.mergeLists(BaseAd.getExternalTagImpressions(), creative.externalTagImpressions);
        final ArrayList list = new ArrayList<>();
        list.add(this.baseAd.getAdSystem());
        // The wrapper's AdSystem text, which may be null, is added to the child's adSystems list.
        merged.adSystems = StringUtils.mergeLists(creative.adSystems, list);
        String extensionsText = creative.extensionsText;
        if (this.baseAd.getExtensions() != null) {
            extensionsText += this.baseAd.getExtensions().toString();
        }
        merged.extensionsText = extensionsText;
        if (this.baseAd.getErrorTrackers() != null) {
            // Example: a wrapper tracker at 0 attempts goes to 1 for an empty child, or to 2 when
            // the child's first error tracker has 2 attempts.
            for (int i = 0; i < this.baseAd.getErrorTrackers().size(); ++i) {
                // Each wrapper tracker gets one attempt when the child is empty or has no error trackers,
                // and otherwise the attempts of the child's first error tracker.
                if (creative.mode.equalsIgnoreCase("empty") || creative.errorTrackers.size() <= 0) {
                    final Tracker tracker = this.baseAd.getErrorTrackers().get(i);
                    tracker.attempts += 1;
                }
                else {
                    final Tracker tracker = this.baseAd.getErrorTrackers().get(i);
                    tracker.attempts += ((Tracker) creative.errorTrackers.get(0)).attempts;
                }
            }
            // The merged list holds the child's trackers followed by the wrapper's; the child's own
            // list is left as it is.
            merged.errorTrackers = new ArrayList<>();
            merged.errorTrackers.addAll(creative.errorTrackers);
            merged.errorTrackers.addAll(this.baseAd.getErrorTrackers());
        }
        else {
            merged.errorTrackers = creative.errorTrackers;
        }
        // The wrapper's Linear is built from its first creative, and its click and tracking lists
        // are appended in place to the child's Linear lists; only the tracking events get a new
        // map.
        Linear linear = this.baseAd.buildAdInfo(placeholder);
        if (creative.linear != null && linear != null) {
            creative.linear.clickThroughUrls.addAll(linear.clickThroughUrls);
            creative.linear.clickTrackers.addAll(linear.clickTrackers);
            creative.linear.customClickTrackers.addAll(linear.customClickTrackers);
            creative.linear.trackingEvents = mergeMaps(linear.trackingEvents, creative.linear.trackingEvents);
        }
        final ArrayList<NonLinear> adVariants = this.baseAd.getAdVariants(placeholder);
        if (adVariants != null) {
            // Variants without a resource URL lend their tracking events to every icon the child
            // already has. Variants with a resource URL are appended as new icons, and the icon
            // list is created if needed.
            for (final NonLinear nonLinear : adVariants) {
                handleVariant: {
                    if (nonLinear.resourceUrl == null) {
                        if (creative.icons == null) {
                            break handleVariant;
                        }
                        for (final Object icon : creative.icons) {
                            // Existing icons are cast to MediaCreative here, so the child's icon
                            // list must hold MediaCreative entries whenever a variant without a
                            // resource URL arrives.
                            final MediaCreative mediaCreative = (MediaCreative) icon;
                            mediaCreative.setTrackingEvents(mergeMaps(nonLinear.trackingEvents, mediaCreative.getTrackingEvents()));
                        }
                        break handleVariant;
                    }
                    if (creative.icons == null) {
                        creative.icons = new ArrayList<>();
                    }
                    creative.icons.add(nonLinear);
                }
            }
        }
        linear = creative.linear;
        merged.linear = linear;
        merged.icons = creative.icons;
        merged.format = creative.format;
        int duration = creative.duration;
        // Example: a child duration of 0 takes the wrapper's getMaxNonLinearDuration, which is -1
        // unless overridden.
        if (duration <= 0) {
            duration = this.baseAd.getMaxNonLinearDuration();
        }
        merged.duration = duration;
        merged.mode = creative.mode;
        merged.companionAds = creative.companionAds;
        merged.companionCreatives = creative.companionCreatives;
        merged.id = creative.id;
        merged.adSystem = creative.adSystem;
        merged.adTitle = creative.adTitle;
        return merged;
    }
    
    /**
     * Keys in both maps get a new list of the first map's entries followed by the second's; neither
     * map's list is changed. Keys in only one map are copied as they are. Both maps must be
     * non-null.
     */
    private static HashMap<String, Object> mergeMaps(final HashMap<String, Object> first, final HashMap<String, Object> second) {
        final HashMap<String, Object> merged = new HashMap<String, Object>();
        // Example: first {start:[a]} and second {start:[b], end:[c]} give {start:[a, b], end:[c]}.
        for (final Map.Entry<String, Object> entry : first.entrySet()) {
            if (second.get(entry.getKey()) != null) {
                final ArrayList list = new ArrayList((ArrayList)entry.getValue());
                list.addAll((ArrayList)second.get(entry.getKey()));
                merged.put(entry.getKey(), list);
            }
            else {
                merged.put(entry.getKey(), first.get(entry.getKey()));
            }
        }
        for (final Map.Entry<String, Object> entry : second.entrySet()) {
            if (merged.get(entry.getKey()) == null) {
                merged.put(entry.getKey(), second.get(entry.getKey()));
            }
        }
        return merged;
    }
    
    @Override
    public final void onAdRequestCompleted() {
        Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "adRequestCompleted");
        // Without a fetcher this is a grouping node. It completes only when no child composite is
        // still pending, and each child's completion calls back here, so the last child to finish
        // releases the parent. parentListener must be set on this path, because it is called
        // without a null check.
        if (this.adRequest == null) {
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "adrequest null");
            boolean childLoading = false;
            for (int i = 0; i < this.childAds.size(); ++i) {
                if (this.childAds.get(i) instanceof CompositeAd && !((CompositeAd) this.childAds.get(i)).ended) {
                    childLoading = true;
                    break;
                }
            }
            if (!childLoading) {
                this.ended = true;
                this.parentListener.onAdRequestCompleted();
            }
        }
        else {
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "adRequest exists");
            // The fetched node is added as a child, and addChild skips it when the fetch produced
            // none.
            this.addChild(this.adRequest.creative);
            this.ended = true;
            if (this.parentListener != null) {
                this.parentListener.onAdRequestCompleted();
                return;
            }
        }
    }
    
    @Override
    public final void onAdError(final String s) {
        // Errors climb to the parent, and a root composite with no parent drops them.
        if (this.parentListener != null) {
            this.parentListener.onAdError(s);
        }
    }
    
    @Override
    public final ArrayList<Creative> getChildAds(final Placeholder placeholder) {
        // Because the list is built only once, mergeAd's in-place changes to child Linear lists,
        // icons and wrapper tracker attempts happen once per creative.
        if (this.creativesCache == null) {
            this.creativesCache = new ArrayList<>();
            final Iterator<AdNode> iterator = this.childAds.iterator();
            while (iterator.hasNext()) {
                // Each child must return a non-null list, and the AdNode default returns null.
                for (final Creative creative : iterator.next().getChildAds(placeholder)) {
                    if (this.baseAd != null) {
                        this.creativesCache.add(this.mergeAd(creative, placeholder));
                    }
                    else {
                        this.creativesCache.add(creative);
                    }
                }
            }
        }
        return this.creativesCache;
    }

    public final void addChild(final AdNode adNode) {
        // Null nodes are ignored.
        if (adNode != null) {
            this.childAds.add(adNode);
        }
    }
    
    /**
     * For a wrapper, this must run before load. It takes the URL from baseAd.getMediaUrl and
     * registers this composite as the fetcher's listener, so the fetched ad arrives in
     * onAdRequestCompleted.
     */
    protected final void initBase(final BaseAd baseAd) {
        this.baseAd = baseAd;
        this.wrapperUrl = baseAd.getMediaUrl();
        BaseAd.getDefaultString();
        this.adRequest = new VastFetcher();
        this.adRequest.listener = this;
    }
    
    /**
     * A wrapper fetches its own URL. Otherwise each child composite gets this node as its parent
     * and has its fetcher started directly, which requires initBase to have run on that child. The
     * completion check then runs at once, so a composite with no pending children finishes
     * immediately.
     */
    public final void load(final AdMode adMode) {
        Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "AdInfoComposite load");
        if (this.adRequest != null) {
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "have adRequest wrapperUrl=" + this.wrapperUrl);
            this.adRequest.load(this.wrapperUrl, adMode);
        }
        else {
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "before multiple");
            Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "multiple children length=" + this.childAds.size());
            for (int i = 0; i < this.childAds.size(); ++i) {
                if (this.childAds.get(i) instanceof CompositeAd) {
                    Logger.debug(LogChannel.INFORMATIONAL, LOG_TAG, "AdInfoComposite");
                    final CompositeAd childAd = (CompositeAd) this.childAds.get(i);
                    childAd.parentListener = this;
                    childAd.adRequest.load(childAd.wrapperUrl, adMode);
                }
            }
            this.onAdRequestCompleted();
        }
    }

    static {
        LOG_TAG = "f";
    }
}
