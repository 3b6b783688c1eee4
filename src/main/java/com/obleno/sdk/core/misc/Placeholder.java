/*
 * Empty final class with no members, and it cannot be subclassed.
 */
package com.obleno.sdk.core.misc;

public final class Placeholder {
}
