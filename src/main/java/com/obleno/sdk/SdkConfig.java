package com.obleno.sdk;

/**
 * Where the SDK's server is: companion banners (afr.php), ad requests and the remote SDK
 * configuration all go to host.
 */
public class SdkConfig {

    /**
     * Host name, with an optional ":port".
     */
    public String host;
    /**
     * "https" unless set otherwise.
     */
    public String protocol = "https";
    /**
     * Name of the remote SDK configuration on the server, without ".xml". Null skips the load.
     */
    public String configName;

    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns the same protocol field as getProtocol, so setting protocol changes both.
     */
    public String getScheme() {
        return protocol;
    }
}
