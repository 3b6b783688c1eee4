/*
 * Adds a resource URL to the fields inherited from AdElement.
 */
package com.obleno.sdk.vast.ad.model;

public final class NonLinear extends AdElement {
    public String resourceUrl;
}
