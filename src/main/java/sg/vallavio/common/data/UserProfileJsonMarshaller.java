/*
 * Converts a UserProfile to JSON and back with one Gson instance, field by field; Gson writes
 * gender as its constant name and leaves null fields out.
 */
package sg.vallavio.common.data;

import com.google.gson.Gson;

import sg.vallavio.contentproviders.JsonMarshaller;

/**
 * Stores a UserProfile as JSON with Gson.
 */
public class UserProfileJsonMarshaller implements JsonMarshaller<UserProfile> {
    private final Gson gson = new Gson();

    @Override
    public String marshal(UserProfile value) {
        return gson.toJson(value);
    }

    @Override
    public UserProfile unmarshal(String json) {
        return gson.fromJson(json, UserProfile.class);
    }
}
