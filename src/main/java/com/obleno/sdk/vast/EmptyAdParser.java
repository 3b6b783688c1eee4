package com.obleno.sdk.vast;

import com.obleno.sdk.core.misc.Placeholder;
import com.obleno.sdk.vast.ad.model.Creative;

import java.util.ArrayList;

/**
 * Empty ad type
 */
public final class EmptyAdParser extends AdNode
{
	@Override
	public final ArrayList<Creative> getChildAds(Placeholder node) {
		// Builds a single placeholder creative in "empty" mode so callers get a non-empty list
		// instead of null after a failure.
		Creative creative = new Creative();
		creative.mode="empty";
		creative.impressionTrackers=new ArrayList<>();
		creative.adContext="";
		creative.externalTagImpressions=new ArrayList<>();
		creative.errorTrackers=new ArrayList<>();
		// Records one empty AdSystem entry, so the adSystems list is never empty for this creative.
		creative.adSystems.add("");
		creative.linear=null;
		creative.icons=null;

		ArrayList<Creative> creatives = new ArrayList<Creative>();
		creatives.add(creative);
		return creatives;
	}
}
