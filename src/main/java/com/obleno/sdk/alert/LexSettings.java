/*
 * Reads Lex recognizer settings from the first lex-recognizer-service-settings element under the
 * given node and reports whether they are usable. The identity pool id, bot alias and bot name are
 * required by isValid. The region type is optional and stays null when its tag is absent.
 */
package com.obleno.sdk.alert;

import com.obleno.sdk.alert.ServiceSettings;

import org.w3c.dom.Element;

public final class LexSettings implements ServiceSettings {

    public String identityPoolId;
    public String botAlias;
    public String botName;
    public String regionType;

    public LexSettings(final Element node) {
        // If this element or a required tag is missing, item(0) returns null and a
        // NullPointerException follows; SettingsFactory turns that into a null result.
        Element nodeLex = (Element) node.getElementsByTagName("lex-recognizer-service-settings").item(0);
        String identityPoolId = nodeLex.getElementsByTagName("identity-pool-id").item(0).getTextContent();
        String botAlias = nodeLex.getElementsByTagName("bot-alias").item(0).getTextContent();
        String botName = nodeLex.getElementsByTagName("bot-name").item(0).getTextContent();
        String regionType = (nodeLex.getElementsByTagName("region-type") == null || (nodeLex.getElementsByTagName("region-type").item(0) == null))?  null : nodeLex.getElementsByTagName("region-type").item(0).getTextContent();
        this.identityPoolId = identityPoolId;
        this.botAlias = botAlias;
        this.botName = botName;
        this.regionType = regionType;
    }

    @Override
    public final boolean isValid() {
        // Valid only when all three required strings are non-null and non-empty; regionType plays
        // no part.
        return !(this.botAlias == null || this.botName== null || this.identityPoolId== null || this.botAlias.isEmpty() || this.botName.isEmpty() || this.identityPoolId.isEmpty());
    }

}
