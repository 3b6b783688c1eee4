/*
 * Holds the twelve constructor values unchanged in final fields; toStationsWithObleno in
 * ObservableOps builds one on each combined emission and wraps it with the station's zones in an
 * OblenoConfiguration.
 */
package sg.vallavio.adwizz;

import java.util.List;

import sg.vallavio.common.data.UserProfile;

/**
 * What the ad SDK is told about the listener and the station for a listening session.
 */
public class OblenoParams {
    private final String userId;
    private final String stationId;
    /**
     * toStationsWithObleno passes Gender.UNKNOWN, not null, when the product has no profile.
     */
    private final UserProfile.Gender gender;
    private final String dob;
    private final List<String> tags;
    private final List<String> languages;
    private final boolean consentEnabled;
    private final String userAgent;
    /**
     * Boxed so null is allowed; toStationsWithObleno passes its double coordinates, autoboxed.
     */
    private final Double latitude;
    private final Double longitude;
    /**
     * toStationsWithObleno passes null here.
     */
    private final String gdprConsent;
    private final String language;

    public OblenoParams(String userId, String stationId, UserProfile.Gender gender, String dob,
                        List<String> tags, List<String> languages, boolean consentEnabled, String userAgent,
                        Double latitude, Double longitude, String gdprConsent, String language) {
        this.userId = userId;
        this.stationId = stationId;
        this.gender = gender;
        this.dob = dob;
        this.tags = tags;
        this.languages = languages;
        this.consentEnabled = consentEnabled;
        this.userAgent = userAgent;
        this.latitude = latitude;
        this.longitude = longitude;
        this.gdprConsent = gdprConsent;
        this.language = language;
    }
}
