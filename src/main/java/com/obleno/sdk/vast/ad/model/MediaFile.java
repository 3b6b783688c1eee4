/*
 * Describes one media file. scalable and maintainAspectRatio default to true; the other fields
 * default to null or zero.
 */
package com.obleno.sdk.vast.ad.model;

public class MediaFile {

	public String		source;
	public String		id;
	public String		type;
	public String		delivery;
    public int			width;
    public int			height;
    public boolean		scalable					= true;
    public boolean		maintainAspectRatio	        = true;
    public String		apiFramework;
    public int			bitrate;

    /**
     * Prints every field as name=value inside brackets, for logging. A null string field appears
     * as the text null.
     */
    @Override
    public String toString() {
        return "MediaFile [ " +
                "source=" + source +
                " id=" + id +
                " type=" + type +
                " delivery=" + delivery +
                " width=" + width +
                " height=" + height +
                " scalable=" + scalable +
                " maintainAspectRatio=" + maintainAspectRatio +
                " apiFramework=" + apiFramework + 
                " bitrate=" + bitrate + "]";
    }

}
