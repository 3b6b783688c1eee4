package com.obleno.sdk.core;

import java.util.HashMap;

/**
 * A log data map holding one entry: sonar_enabled set to 1.
 */
final class SonarEnabledParams extends HashMap<String, Object> {

    SonarEnabledParams(final SdkController controller) {
        put("sonar_enabled", 1);
    }
}
