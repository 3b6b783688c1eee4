/*
 * Marker type that declares no members.
 */
package com.obleno.sdk.core;

public interface SdkSettings {

}
