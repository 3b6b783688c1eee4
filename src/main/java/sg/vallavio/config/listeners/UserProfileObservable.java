/*
 * Gives the stored user profiles, under the provider's USER_PROFILE type, as an observable map
 * from parent id to one UserProfile, emitted again whenever those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.Map;

import rx.Observable;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

public class UserProfileObservable extends ProviderObservable<UserProfile> {
    public UserProfileObservable(String authority) {
        super(authority, RadioactiveContentProvider.USER_PROFILE, UserProfile.class);
    }

    /** One item a key. */
    public Observable<Map<String, UserProfile>> create(Context context, LoaderManager loaderManager) {
        // Only the first stored profile under each parent id is kept; a parent with no rows is not
        // a key.
        return firstItems(context, loaderManager);
    }
}
