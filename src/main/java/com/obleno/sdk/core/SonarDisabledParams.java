package com.obleno.sdk.core;

import java.util.HashMap;

/**
 * A log data map holding one entry: sonar_enabled set to 0.
 */
final class SonarDisabledParams extends HashMap<String, Object> {

    SonarDisabledParams(final SdkController controller) {
        put("sonar_enabled", 0);
    }
}
