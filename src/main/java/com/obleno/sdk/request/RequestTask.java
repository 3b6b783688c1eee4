/*
 * Background work for an ad request, plus its completion step.
 */
package com.obleno.sdk.request;

public interface RequestTask {
    void execute();
    void onFinished();
}
