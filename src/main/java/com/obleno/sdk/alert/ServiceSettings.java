/*
 * Defines settings objects that parse a DOM element and report their own validity, plus a factory
 * that chooses the concrete class from a trigger type and a kind. Tap and shake expect a
 * ResourceKind: javascript builds JavascriptSettings, service builds GestureRecognizerSettings,
 * and native yields null. Speech expects a RecognizerKind, and only lex builds LexSettings.
 * Callers must handle a null result as well as checking isValid.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.alert.Kind;
import com.obleno.sdk.alert.RecognizerKind;
import com.obleno.sdk.alert.ResourceKind;
import com.obleno.sdk.alert.LexSettings;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import org.w3c.dom.Element;

public interface ServiceSettings {

    public boolean isValid();

    public final static class SettingsFactory {

        /**
         * Example: SPEECH with RecognizerKind.NATIVE matches no inner case and reaches the final
         * return null; TAP with RecognizerKind.LEX fails the cast and returns null through the
         * catch.
         */
        public static ServiceSettings create(final TriggerType triggerType, final Kind kind, final Element node) {
            try {
                switch (triggerType) {
                    case TAP:
                    case SHAKE:
                        switch ((ResourceKind) kind) {
                            case JAVASCRIPT:
                                return new JavascriptSettings(node);
                            case NATIVE:
                                return null;
                            case GR_SERVICE:
                                return new GestureRecognizerSettings(node);
                        }
                    // Reached by fall-through from TAP or SHAKE only if no case returned; then the
                    // RecognizerKind cast fails and the result is null.
                    case SPEECH:
                        switch ((RecognizerKind) kind) {
                            case LEX:
                                return new LexSettings(node);
                        }
                }
            } catch (Throwable e) {
                return null;
            }
            return null;
        }

    }

    public final class JavascriptSettings implements ServiceSettings {

        public String javascriptLocation;

        public JavascriptSettings(Element node) {
            // Throws when no javascript-location element exists, since item(0) is then null.
            this.javascriptLocation = node.getElementsByTagName("javascript-location").item(0).getTextContent();
        }

        @Override
        public final boolean isValid() {
            return !(this.javascriptLocation == null || this.javascriptLocation.isEmpty());
        }

    }

    public final class GestureRecognizerSettings implements  ServiceSettings {

        public String serviceEndpointUrl;
        public int uploadIntervalMilliseconds;

        public GestureRecognizerSettings(Element node) {
            Element grsNode = (Element) node.getElementsByTagName("gesture-recognizer-service-settings").item(0);
            // parseInt throws NumberFormatException on non-numeric text, including surrounding
            // whitespace.
            int uploadInterval = Integer.parseInt(grsNode.getElementsByTagName("upload-interval-milliseconds").item(0).getTextContent());
            String endpointUrl = grsNode.getElementsByTagName("service-endpoint-url").item(0).getTextContent();

            this.serviceEndpointUrl = endpointUrl;
            this.uploadIntervalMilliseconds = uploadInterval;
        }

        @Override
        public final boolean isValid() {
            // Only zero is rejected here; a negative interval such as -500 still counts as valid.
            return !(this.serviceEndpointUrl == null || this.serviceEndpointUrl.isEmpty() || this.uploadIntervalMilliseconds == 0);
        }
    }

}
