/*
 * Adds a media file list, null until assigned, to the fields inherited from AdElement.
 */
package com.obleno.sdk.vast.ad.model;

import java.util.ArrayList;

public final class Linear extends AdElement {
    /* Media file information. */
    public ArrayList<MediaFile> mediaFiles;
}
