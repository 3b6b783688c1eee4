package sg.vallavio.common.data;

import java.util.Objects;

/**
 * The listener's profile, kept per product. Equal by content, so that distinct drops repeats.
 */
public class UserProfile {
    public enum Gender {
        MALE,
        FEMALE,
        UNKNOWN
    }

    private String id;
    private String firstName;
    private String lastName;
    private Gender gender;
    /**
     * Kept as text; its format is not checked here.
     */
    private String dob;

    /** A profile known only by the advertising id, with unknown gender. */
    public UserProfile(String adId) {
        // Delegates so that the one-argument form sets gender to UNKNOWN rather than leaving it
        // null.
        this(adId, null, null, Gender.UNKNOWN, null);
    }

    public UserProfile(String id, String firstName, String lastName, Gender gender, String dob) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.dob = dob;
    }

    public String getId() {
        return id;
    }

    public Gender getGender() {
        return gender;
    }

    /** The date of birth as stored, or null when unknown. */
    public String getDob() {
        return dob;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserProfile)) return false;
        UserProfile other = (UserProfile) o;
        // Every field counts, names included, so an edited profile is never dropped as a repeat.
        return Objects.equals(id, other.id)
                && Objects.equals(firstName, other.firstName)
                && Objects.equals(lastName, other.lastName)
                && gender == other.gender
                && Objects.equals(dob, other.dob);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, which keeps hashing and equality consistent.
        return Objects.hash(id, firstName, lastName, gender, dob);
    }
}
