package com.obleno.sdk;

import android.content.SharedPreferences;
import android.hardware.SensorManager;

import com.obleno.sdk.alert.DetectorConfig;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.sonar.SonarManager.PayloadFormat;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SDK settings. SdkController.initialize reads them from the "OblenoSDKPrefs" preferences,
 * where a host may store its own values under the same keys before initialising; the remote
 * configuration loaded by LoadTask then overrides and stores them. Each field holds its default
 * until then.
 */
public final class RemoteSettings {

    private static final String TAG = "RemoteSettings";
    /**
     * Preference key under which the last loaded remote configuration is kept.
     */
    private static final String REMOTE_CONFIG_KEY = "sdk-remote-config";

    /**
     * Created eagerly with the class, so every caller shares one set of fields.
     */
    private static final RemoteSettings instance = new RemoteSettings();

    /**
     * While null, apply changes the fields in memory only and onPreferencesLoaded restores
     * nothing.
     */
    public SharedPreferences preferences;
    public boolean interactiveAdsEnabled = true;
    public boolean grServiceForNativeShakeEnabled = false;
    public boolean geolocationEnabled = true;
    public boolean metricsEnabled = false;
    public String metricsUrl = "http://metrics.example/metrics/sdk_update";
    public int fallbackRefreshInterval = 30000;
    public int timeoutCompanionRequest = 5000;
    public int impressionRequestsTimeout = 5000;
    public int uniqueHostImpressionRequestInterval = 30000;
    /**
     * The key ends in -ms: 100000 is 100 seconds.
     */
    public int impressionRequestsMaxInterval = 100000;
    /**
     * 5000000 bytes, about 5 MB.
     */
    public int impressionRequestsQueueByteSize = 5000000;
    /**
     * 720 hours is 30 days.
     */
    public int impressionRequestsMaxAgeHours = 720;
    public boolean sonarEnabled = false;
    public String sonarBaseUrl = "https://collector.example";
    public boolean sonarProfileEnabled = true;
    public long sonarDynamicUploadInterval = 30000L;
    public long sonarPollingInterval = 120000L;
    public long sonarPollingAdBreakInterval = 5000L;
    public long sonarDynamicCollectTime = 120000L;
    public long sonarDynamicCheckInterval = 3600000L;
    public boolean sonarSelfDeclaredEnabled = true;
    public boolean sonarTrackingEnabled = true;
    public PayloadFormat sonarGlobalDataFormat = PayloadFormat.JSON;
    public PayloadFormat sonarDynamicDataFormat = null;
    public boolean sonarAppListCollection = false;
    public long sonarTrackingInterval = 600000L;
    public int maxWrapperRedirects = 100;
    public int gpsDecimalNumbers = 4;
    public boolean dfpSupportEnabled = false;
    public long gpsUpdateInterval = 86400000L;
    /**
     * The remote configuration document, or null when none was ever loaded.
     */
    public Document remoteConfig;
    /**
     * The XML text of remoteConfig.
     */
    public String remoteConfigSource;

    private RemoteSettings() {
    }

    public static RemoteSettings getInstance() {
        return instance;
    }

    /**
     * Called once the stored values are read: brings back the remote configuration stored by the
     * last successful load, so its monitoring nodes apply before a new load ends.
     */
    public final synchronized void onPreferencesLoaded() {
        String stored = preferences != null ? preferences.getString(REMOTE_CONFIG_KEY, null) : null;
        // Without preferences or a stored text, remoteConfig keeps its current value.
        if (stored == null || stored.isEmpty()) {
            return;
        }
        try {
            this.remoteConfig = parse(stored);
            this.remoteConfigSource = stored;
        } catch (Exception e) {
            Logger.debug(LogChannel.ERRORS, TAG, "stored remote config is unreadable: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * The monitoring section of the remote configuration, or null without one.
     */
    public final synchronized NodeList getMonitoringNodes() {
        if (remoteConfig == null) {
            return null;
        }
        NodeList nodes = remoteConfig.getElementsByTagName("sdk-monitoring");
        // An empty list is reported as null, so callers test only for null.
        return nodes.getLength() > 0 ? nodes : null;
    }

    /**
     * Parses an XML text. DOCTYPE declarations and external entities are refused.
     */
    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // If the platform parser does not support this feature, setFeature throws and no text can
        // be parsed.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        InputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
        try {
            return builder.parse(input);
        } finally {
            input.close();
        }
    }

    /**
     * Takes the "sdk-..." values of a loaded configuration: each known key whose element has text
     * updates its field and is stored, so the next start begins with it.
     */
    final synchronized void apply(Document document, String source) {
        // Null when preferences is null: values then change in memory only and nothing survives a
        // restart.
        SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
        // This covers all elements at any depth, in document order. For a key that appears twice,
        // the last valid value wins.
        NodeList all = document.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Node node = all.item(i);
            String key = node.getNodeName();
            // Only leaf elements carry values; sections such as sdk-monitoring are read from the
            // document itself.
            if (!key.startsWith("sdk-") || ((Element) node).getElementsByTagName("*").getLength() > 0) {
                continue;
            }
            String text = node.getTextContent() != null ? node.getTextContent().trim() : "";
            // An empty element leaves both the field and its stored value unchanged.
            if (text.isEmpty()) {
                continue;
            }
            // A bad number skips that key only; the other keys and the document itself are still
            // applied.
            try {
                applyValue(key, text, editor);
            } catch (NumberFormatException e) {
                Logger.debug(LogChannel.ERRORS, TAG, "bad value for " + key + ": " + text);
            }
        }
        // Kept even when some values were bad. A new document object also makes getDetectorConfigs
        // parse again.
        this.remoteConfig = document;
        this.remoteConfigSource = source;
        if (editor != null) {
            // One apply for all keys, written in the background; onPreferencesLoaded restores this
            // text at the next start.
            editor.putString(REMOTE_CONFIG_KEY, source);
            editor.apply();
        }
    }

    private void applyValue(String key, String text, SharedPreferences.Editor editor) {
        switch (key) {
            case "sdk-interactive-ads-enabled": interactiveAdsEnabled = putBoolean(editor, key, text); break;
            case "sdk-interactive-ads-grservice-enabled-for-native-shake": grServiceForNativeShakeEnabled = putBoolean(editor, key, text); break;
            case "sdk-geolocation-enabled": geolocationEnabled = putBoolean(editor, key, text); break;
            case "sdk-metrics-enabled": metricsEnabled = putBoolean(editor, key, text); break;
            case "sdk-metrics-url": metricsUrl = putString(editor, key, text); break;
            case "sdk-fallback-refresh-interval": fallbackRefreshInterval = putInt(editor, key, text); break;
            case "sdk-timeout-companion-request": timeoutCompanionRequest = putInt(editor, key, text); break;
            case "sdk-impression-requests-timeout": impressionRequestsTimeout = putInt(editor, key, text); break;
            case "sdk-unique-host-impression-request-interval-ms": uniqueHostImpressionRequestInterval = putInt(editor, key, text); break;
            case "sdk-impression-requests-max-interval-ms": impressionRequestsMaxInterval = putInt(editor, key, text); break;
            case "sdk-impression-requests-queue-byte-size": impressionRequestsQueueByteSize = putInt(editor, key, text); break;
            case "sdk-impression-requests-max-age-hours": impressionRequestsMaxAgeHours = putInt(editor, key, text); break;
            case "sdk-sonar-enabled": sonarEnabled = putBoolean(editor, key, text); break;
            case "sdk-sonar-base-url": sonarBaseUrl = putString(editor, key, text); break;
            case "sdk-sonar-profile-enabled": sonarProfileEnabled = putBoolean(editor, key, text); break;
            case "sdk-sonar-dynamic-upload-interval": sonarDynamicUploadInterval = putLong(editor, key, text); break;
            case "sdk-sonar-polling-interval": sonarPollingInterval = putLong(editor, key, text); break;
            case "sdk-sonar-polling-ad-break-interval": sonarPollingAdBreakInterval = putLong(editor, key, text); break;
            case "sdk-sonar-dynamic-collect-time": sonarDynamicCollectTime = putLong(editor, key, text); break;
            case "sdk-sonar-dynamic-check-interval": sonarDynamicCheckInterval = putLong(editor, key, text); break;
            case "sdk-sonar-self-declared-enabled": sonarSelfDeclaredEnabled = putBoolean(editor, key, text); break;
            case "sdk-sonar-tracking-enabled": sonarTrackingEnabled = putBoolean(editor, key, text); break;
            case "sdk-sonar-global-data-format": sonarGlobalDataFormat = PayloadFormat.fromString(putString(editor, key, text)); break;
            case "sdk-sonar-dynamic-data-format": sonarDynamicDataFormat = PayloadFormat.fromString(putString(editor, key, text)); break;
            case "sdk-sonar-applist-collection": sonarAppListCollection = putBoolean(editor, key, text); break;
            case "sdk-sonar-tracking-interval": sonarTrackingInterval = putLong(editor, key, text); break;
            case "sdk-max-wrapper-redirects": maxWrapperRedirects = putInt(editor, key, text); break;
            case "sdk-gps-decimal-numbers": gpsDecimalNumbers = putInt(editor, key, text); break;
            case "sdk-enable-dfp-support": dfpSupportEnabled = putBoolean(editor, key, text); break;
            case "sdk-gps-update-interval": gpsUpdateInterval = putLong(editor, key, text); break;
            // Unknown keys are ignored but stay in the stored document.
            default:
                break;
        }
    }

    private static boolean putBoolean(SharedPreferences.Editor editor, String key, String text) {
        // Never throws: anything other than "true", in any case, gives false.
        boolean value = Boolean.parseBoolean(text);
        if (editor != null) editor.putBoolean(key, value);
        return value;
    }

    private static int putInt(SharedPreferences.Editor editor, String key, String text) {
        // Throws NumberFormatException for "5000.0", "5e3" or anything outside the int range;
        // apply catches it.
        int value = Integer.parseInt(text);
        if (editor != null) editor.putInt(key, value);
        return value;
    }

    private static long putLong(SharedPreferences.Editor editor, String key, String text) {
        // Same rule for the long range.
        long value = Long.parseLong(text);
        if (editor != null) editor.putLong(key, value);
        return value;
    }

    private static String putString(SharedPreferences.Editor editor, String key, String text) {
        if (editor != null) editor.putString(key, text);
        return text;
    }

    /**
     * The interactive-ad detector settings, derived from remoteConfig: parsed again when it
     * changes. Guarded by this object's lock.
     */
    private List<DetectorConfig> detectorConfigs;
    private Document detectorConfigsSource;

    /**
     * One settings entry per detector: the "sdk-ad-interaction-*" sections of the remote
     * configuration (an invalid one replaced by its default), then the default of each trigger
     * type that no section names. Without a remote configuration, the defaults.
     */
    public final synchronized List<DetectorConfig> getDetectorConfigs() {
        // Compared by identity: only a new document object, set by apply or onPreferencesLoaded,
        // causes a new parse.
        if (detectorConfigs == null || detectorConfigsSource != remoteConfig) {
            detectorConfigsSource = remoteConfig;
            detectorConfigs = parseDetectorConfigs(remoteConfig);
        }
        // Every caller gets the same cached list.
        return detectorConfigs;
    }

    /**
     * The first detector settings of the trigger type, or null when there are none (e.g. for a
     * null type).
     */
    public final DetectorConfig getDetectorConfig(TriggerType triggerType) {
        return findDetectorConfig(getDetectorConfigs(), triggerType);
    }

    private static DetectorConfig findDetectorConfig(List<DetectorConfig> configs, TriggerType triggerType) {
        for (DetectorConfig config : configs) {
            if (config.triggerType == triggerType) {
                return config;
            }
        }
        return null;
    }

    private static List<DetectorConfig> parseDetectorConfigs(Document document) {
        List<DetectorConfig> configs = new ArrayList<>();
        if (document != null) {
            NodeList all = document.getElementsByTagName("*");
            for (int i = 0; i < all.getLength(); i++) {
                Node node = all.item(i);
                if (node.getNodeName().startsWith("sdk-ad-interaction-")) {
                    // The sections are siblings; parseConfigs reads the children of the first node
                    // of the list it gets, here their parent element.
                    try {
                        // Only the first section found decides: the loop stops after it, so
                        // sections under another parent are not read.
                        configs.addAll(DetectorConfig.parseConfigs(document.getElementsByTagName(node.getParentNode().getNodeName())));
                    } catch (Exception e) {
                        // On failure configs stays empty, and every trigger type gets its default
                        // below.
                        Logger.debug(LogChannel.ERRORS, TAG, "detector settings are unreadable: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                    break;
                }
            }
        }
        // Defaults are added only for trigger types that no parsed entry has, so a remote entry
        // always wins.
        for (DetectorConfig defaultConfig : DetectorConfig.defaultConfigs()) {
            if (findDetectorConfig(configs, defaultConfig.triggerType) == null) {
                configs.add(defaultConfig);
            }
        }
        return configs;
    }

    /**
     * A sensor that a tap or shake detector reads, with its sampling rate.
     */
    public static final class SensorConfig {
        /**
         * Null when the configured name is unknown; such a config makes its detector unusable.
         */
        public final SensorType type;
        public final SensorRate rate;

        public SensorConfig(SensorType type, SensorRate rate) {
            this.type = type;
            this.rate = rate;
        }

        /**
         * The sensors of the first "sensors" element: one per "sensor" child, named by its "type"
         * child (e.g. "linear-accelerometer") and sampled at its "rate" child in events per second,
         * 60 when missing or not a number. Without a "sensors" element the list is empty.
         */
        public static List<SensorConfig> parseSensors(NodeList sensorsNodes) {
            List<SensorConfig> sensors = new ArrayList<>();
            if (sensorsNodes == null || sensorsNodes.getLength() == 0) {
                return sensors;
            }
            // Only the first "sensors" element is read; "sensor" elements are found at any depth
            // below it.
            NodeList sensorNodes = ((Element) sensorsNodes.item(0)).getElementsByTagName("sensor");
            for (int i = 0; i < sensorNodes.getLength(); i++) {
                Element sensor = (Element) sensorNodes.item(i);
                int perSecond = 60;
                try {
                    // A missing rate gives parseInt(null), which throws like a bad number and
                    // keeps 60. A rate of 0 or less is kept and handled by getPeriodMicros.
                    perSecond = Integer.parseInt(childText(sensor, "rate"));
                } catch (Exception ignored) {
                }
                sensors.add(new SensorConfig(SensorType.fromValue(childText(sensor, "type")), new SensorRate(perSecond)));
            }
            return sensors;
        }

        private static String childText(Element element, String name) {
            NodeList nodes = element.getElementsByTagName(name);
            // The first element of that name at any depth, trimmed; null when there is none.
            return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
        }
    }

    /**
     * How often a sensor reports, in events per second.
     */
    public static final class SensorRate {
        public final int perSecond;

        public SensorRate(int perSecond) {
            this.perSecond = perSecond;
        }

        /**
         * The sampling period to ask SensorManager for, in microseconds: 60 per second gives
         * 16666. A rate of 0 or less falls back to SENSOR_DELAY_GAME.
         */
        public final int getPeriodMicros() {
            // Integer division truncates: 7 per second gives 142857, and above 1000000 per second
            // the period is 0. SensorManager.registerListener takes either a delay constant or a
            // period in microseconds, so both results are accepted.
            return perSecond > 0 ? 1000000 / perSecond : SensorManager.SENSOR_DELAY_GAME;
        }
    }

    public interface Callback {
        void onLoaded();

        void onFailed();
    }

    /**
     * Loads the remote configuration file from the SDK server (AdSdk.getServerConfig), applies it
     * and reports to the callback on the loading thread. Without a server host, or without a
     * configuration name, the load fails at once.
     */
    public static final class LoadTask implements Runnable {
        private final RemoteSettings config;
        private final String fileName;
        private final Callback callback;

        public LoadTask(RemoteSettings config, String fileName, Callback callback) {
            this.config = config;
            this.fileName = fileName;
            this.callback = callback;
        }

        @Override
        public final void run() {
            // Becomes true only when a 200 response is parsed and applied; every other path
            // reports failure.
            boolean loaded = false;
            HttpURLConnection connection = null;
            try {
                SdkConfig server = AdSdk.getServerConfig();
                // A blank host or a missing name fails without touching the network.
                if (server == null || server.host == null || server.host.trim().isEmpty() || server.configName == null || server.configName.isEmpty()) {
                    Logger.debug(LogChannel.INFORMATIONAL, TAG, "no remote config to load, the stored settings are used");
                } else {
                    String host = server.host.trim();
                    // Only one trailing slash is dropped: host "cfg.example/" and file "sdk.xml"
                    // give "<scheme>://cfg.example/sdk.xml".
                    if (host.endsWith("/")) {
                        host = host.substring(0, host.length() - 1);
                    }
                    // The path uses the task's fileName; the name checked above is
                    // server.configName.
                    URL url = new URL(server.getScheme() + "://" + host + "/" + fileName);
                    connection = (HttpURLConnection) url.openConnection();
                    // Each timeout is 10 seconds, so a stalled server fails the load instead of
                    // holding the thread.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Any other status, 204 included, counts as a failure and leaves the settings
                    // as they are.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String xml = com.obleno.sdk.util.StringUtils.readStream(connection.getInputStream(), "UTF-8");
                        // A parse error throws before apply, so a broken file changes nothing.
                        config.apply(parse(xml), xml);
                        loaded = true;
                        Logger.debug(LogChannel.INFORMATIONAL, TAG, "remote config loaded from " + url);
                    } else {
                        Logger.debug(LogChannel.ERRORS, TAG, "remote config " + url + " answered " + connection.getResponseCode());
                    }
                }
            } catch (Exception e) {
                Logger.debug(LogChannel.ERRORS, TAG, "remote config load failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            } finally {
                // Disconnected on every path, success or failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Outside the try: an exception thrown by the callback is not caught here.
            if (callback != null) {
                if (loaded) {
                    callback.onLoaded();
                } else {
                    callback.onFailed();
                }
            }
        }
    }
}
