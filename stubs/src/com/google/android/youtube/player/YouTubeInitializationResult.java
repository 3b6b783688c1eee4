/*
 * Plain stand-in for the YouTube Android Player API's initialisation result, which is not served
 * here; written from its caller VideoDetailActivity (which only logs it). Not Google's code.
 */
package com.google.android.youtube.player;

/** Why a player could not be had. */
public enum YouTubeInitializationResult {
    /** The YouTube app, whose service plays the videos, is not installed. */
    SERVICE_MISSING,
    /** The developer key is empty. */
    INVALID_DEVELOPER_KEY
}
