/*
 * Holds, for each interactive trigger type, which detector kind to use, its sensor list and any
 * service settings. parseConfigs builds these from the children of an XML node and checks each
 * against rules for its trigger type. Any entry that fails those rules is replaced by the built-in
 * default from create. defaultConfigs returns the built-in set for four trigger types. Parsed
 * entries keep document order, one for each child with a known trigger type, so duplicates are
 * kept.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.RemoteSettings.SensorConfig;
import com.obleno.sdk.RemoteSettings.SensorRate;
import com.obleno.sdk.SensorType;
import com.obleno.sdk.alert.Kind;
import com.obleno.sdk.alert.RecognizerKind;
import com.obleno.sdk.alert.ResourceKind;
import com.obleno.sdk.alert.ServiceSettings;
import com.obleno.sdk.log.LogChannel;
import com.obleno.sdk.log.Logger;
import com.obleno.sdk.vast.model.interactive.action.TriggerType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DetectorConfig {
    public TriggerType triggerType;
    public Kind detectorKind;
    public List<SensorConfig> sensors;
    public ServiceSettings serviceSettings;

    /**
     * Leaves detectorKind and serviceSettings null.
     */
    private DetectorConfig(TriggerType triggerType, double confidenceLevel, List<SensorConfig> sensors) {
        this.triggerType = triggerType;
        this.sensors = sensors;
    }

    private DetectorConfig(TriggerType triggerType, double confidenceLevel, List<SensorConfig> sensors, Kind type) {
        this(triggerType, confidenceLevel, sensors);
        detectorKind = type;
    }

    /**
     * Reads one element whose name is the 19-character prefix "sdk-ad-interaction-" followed by
     * the trigger value; for example "sdk-ad-interaction-shake" passes "shake" to
     * TriggerType.fromValue. Any other name leaves every field null.
     */
    private DetectorConfig(Node node) {
        String nodeName = node.getNodeName();
        if (nodeName.startsWith("sdk-ad-interaction-")) {
            triggerType = TriggerType.fromValue(nodeName.substring(19));

            double confidenceLevel = 0d;

            Element element = (Element) node;

            if (element.getElementsByTagName("confidencyLevel").getLength() > 0) {
                confidenceLevel =
                    Double.valueOf(element.getElementsByTagName("confidencyLevel").item(0).getChildNodes().item(0).getTextContent()).doubleValue();
            }

            sensors = SensorConfig.parseSensors(element.getElementsByTagName("sensors"));

            // An unknown trigger type gets no detector kind, and parseConfigs skips it.
            if (triggerType != null && element.getElementsByTagName("detector").getLength() != 0) {
                Kind kind = null;
                String textContent = element.getElementsByTagName("detector").item(0).getTextContent();
                // Only the first detector element's text is used. TAP and SHAKE resolve it as a
                // resource kind and SPEECH as a recognizer kind; any other trigger type keeps the
                // kind null, and the settings factory still runs with that null kind.
                switch (this.triggerType) {
                    case TAP:
                    case SHAKE:
                        kind = ResourceKind.fromValue(textContent);
                        break;
                    case SPEECH:
                        kind = RecognizerKind.fromValue(textContent);
                        break;
                }
                detectorKind = kind;
                serviceSettings = ServiceSettings.SettingsFactory.create(this.triggerType, kind, element);
            }
        }
    }

    /**
     * Built-in configs. TAP gets accelerometer and gyroscope sensors at rates 60 and 30 but,
     * through the three-argument constructor, no detector kind. SHAKE gets one linear
     * accelerometer at 60 with the NATIVE kind, SPEECH gets the NATIVE recognizer and no sensors,
     * and DIALOG gets neither. Other trigger types give null, and a null trigger type throws at
     * the switch.
     */
    public static DetectorConfig create(TriggerType triggerType) {
        switch (triggerType) {
            case TAP:
                return new DetectorConfig(TriggerType.TAP, 0.3d, new ArrayList<SensorConfig>() {{
                    add(new SensorConfig(SensorType.ACCELEROMETER, new SensorRate(60)));
                    add(new SensorConfig(SensorType.GYROSCOPE, new SensorRate(30)));
                }});
            case SHAKE:
                return new DetectorConfig(TriggerType.SHAKE, 0.3d, new ArrayList<SensorConfig>() {{
                    add(new SensorConfig(SensorType.LINEAR_ACCELEROMETER, new SensorRate(60)));
                }}, ResourceKind.NATIVE);
            case SPEECH:
                return new DetectorConfig(TriggerType.SPEECH, 0d, null, RecognizerKind.NATIVE);
            case DIALOG:
                return new DetectorConfig(TriggerType.DIALOG, 0d, null);
            default:
                return null;
        }
    }

    /**
     * Each of these four types has a case in create, so the list holds four non-null entries in
     * this order.
     */
    public static List<DetectorConfig> defaultConfigs() {
        return new ArrayList<DetectorConfig>() {{
            add(create(TriggerType.SHAKE));
            add(create(TriggerType.TAP));
            add(create(TriggerType.SPEECH));
            add(create(TriggerType.DIALOG));
        }};
    }

    /**
     * Only the first node of the list is read, so the list must not be empty; each element child
     * of that node becomes at most one config.
     */
    public static List<DetectorConfig> parseConfigs(NodeList nodeList) {
        boolean isValid;
        ArrayList<DetectorConfig> detectorConfigs = new ArrayList<>();
        Node detectorsNode = nodeList.item(0);
        for (int i = 0; i < detectorsNode.getChildNodes().getLength(); i++) {
            Node node = detectorsNode.getChildNodes().item(i);
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                DetectorConfig config = new DetectorConfig(node);
                // Children whose name lacks the prefix or whose trigger value is unknown have a
                // null trigger type and are dropped without a default.
                if (config.triggerType != null) {
                    switch (config.triggerType) {
                        case TAP:
                        case SHAKE:
                            // TAP and SHAKE need a kind and at least one sensor. NATIVE needs
                            // nothing more, while GR_SERVICE and JAVASCRIPT also need service
                            // settings that report themselves valid. The cast holds because the
                            // constructor took these kinds from ResourceKind.
                            if (config.detectorKind == null || config.sensors == null || config.sensors.size() == 0) {
                                isValid = false;
                            } else {
                                switch ((ResourceKind) config.detectorKind) {
                                    case NATIVE:
                                        isValid = true;
                                        break;
                                    case GR_SERVICE:
                                    case JAVASCRIPT:
                                        isValid = config.serviceSettings != null && config.serviceSettings.isValid();
                                        break;
                                    default:
                                        isValid = false;
                                }
                            }
                            break;
                        case SPEECH:
                            if (config.detectorKind == null) {
                                isValid = false;
                            } else {
                                // SPEECH needs no sensors: NATIVE passes as it is, and LEX needs
                                // valid service settings.
                                switch ((RecognizerKind) config.detectorKind) {
                                    case NATIVE:
                                        isValid = true;
                                        break;
                                    case LEX:
                                        isValid = config.serviceSettings != null && config.serviceSettings.isValid();
                                        break;
                                    default:
                                        isValid = false;
                                }
                            }
                            break;
                        default:
                            // other trigger types always fall back to their defaults
                            isValid = false;
                            break;
                    }
                    // A failing entry is replaced, not dropped; for example a SHAKE element with
                    // no sensors becomes create(SHAKE), the NATIVE linear-accelerometer default.
                    if (!isValid) {
                        config = create(config.triggerType);
                        Logger.debug(LogChannel.ERRORS, DetectorConfig.class.getSimpleName(), "Failed to create " + DetectorConfig.class.getSimpleName() + " of type " + config.triggerType + " with detection method " + (config.detectorKind != null ? config.detectorKind.toString() : "") + ". Switching to default ");
                    }
                    detectorConfigs.add(config);
                }
            }
        }
        return detectorConfigs;
    }
}
