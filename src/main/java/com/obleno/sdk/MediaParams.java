package com.obleno.sdk;

/**
 * What is being played, sent with each metrics ping as aw_0_1st.contenttype and
 * aw_0_1st.downloadtype.
 */
public class MediaParams {

    /**
     * Both fields start null and are set directly by the host.
     */
    public ContentType contentType;
    public DownloadType downloadType;

    public static final class ContentType {
        private final String value;

        /**
         * The value is stored as given, unchecked, and getValue returns it.
         */
        public ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static final class DownloadType {
        private final String value;

        public DownloadType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
