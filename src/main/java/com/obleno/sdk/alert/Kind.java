/*
 * Marker type letting one factory parameter take either a resource or recognizer enum.
 */
package com.obleno.sdk.alert;

public interface Kind {
}
