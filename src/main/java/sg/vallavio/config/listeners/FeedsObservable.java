/*
 * Gives the provider's stored news feeds, type "feeds", as an observable map from parent id to
 * that parent's feeds in stored order, emitted again each time those rows change.
 */
package sg.vallavio.config.listeners;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import java.util.List;
import java.util.Map;

import rx.Observable;
import sg.vallavio.config.news.Feed;

public class FeedsObservable extends ProviderObservable<Feed> {
    public FeedsObservable(String authority) {
        super(authority, "feeds", Feed.class);
    }

    /** Items by parent id (the product or a station). */
    public Observable<Map<String, List<Feed>>> create(Context context, LoaderManager loaderManager) {
        return items(context, loaderManager);
    }
}
