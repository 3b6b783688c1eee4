package sg.vallavio.laylio2;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

import sg.vallavio.ObservableOps;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.PlaybackType;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;
import sg.vallavio.contentproviders.RadioactiveContentProvider;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.service.RadioactiveServiceClient;
import sg.vallavio.utils.SelectedItemHelper;

/**
 * Receives the two alarms of SetAlarmFragment: the start alarm plays the playing station's stream
 * (the selected one, or the first, when none is playing yet), the stop alarm stops the stream.
 *
 * The app may not be open when an alarm goes off, so the station and its ad configuration are
 * read straight from the content provider, the way the screens see them after a sync.
 */
public class Laylio2AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String LOGTAG = "AlarmReceiver";
    /**
     * Both actions must equal the strings SetAlarmFragment puts on its alarm intents.
     */
    private static final String ACTION_START = "action alarm received start app";
    private static final String ACTION_STOP = "action alarm received stop app";

    /**
     * One Gson for all reads; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action does nothing.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action)) {
            // Tracked only when a stream actually started.
            if (startStream(context)) {
                track(context, true);
            }
        } else if (ACTION_STOP.equals(action)) {
            // The stop is tracked even when nothing was playing.
            RadioactiveServiceClient.getInstance().stop();
            track(context, false);
        }
    }

    /**
     * Blocks the receiver's thread on the provider reads and observables below. Returns false when
     * there is nothing to play.
     */
    private boolean startStream(Context context) {
        String productId = context.getString(R.string.product_id);
        String authority = context.getString(R.string.contentprovider_authority);
        ContentResolver resolver = context.getContentResolver();

        SelectedItemHelper selectedItemHelper = new SelectedItemHelper(context, productId, authority);
        // The selection is emitted at once on subscription, so the first value is the stored one.
        SelectedItem selectedItem = selectedItemHelper.getSelectedItemObservable().toBlocking().first();

        List<Station> stations = readItems(resolver, parentUri(authority, "stations", productId), Station.class);
        // Order of choice: the playing station, then the selected one, then the first stored
        // station.
        Station station = findStation(stations, selectedItem.getPlayingStationId());
        if (station == null) {
            station = findStation(stations, selectedItem.getSelectedStationId());
        }
        if (station == null && !stations.isEmpty()) {
            station = stations.get(0);
        }
        List<Product> products = readItems(resolver, parentUri(authority, "product", productId), Product.class);
        // A product is needed for the ad configuration below, which takes the first one.
        if (station == null || products.isEmpty()) {
            // Before the first sync there is nothing to play.
            Log.e(LOGTAG, "No station to play for the alarm");
            return false;
        }

        // One user profile and one set of ad zones per parent id; the first stored row wins.
        Map<String, UserProfile> userProfiles = readFirstItems(resolver,
                RadioactiveContentProvider.getUserProfileUri(authority), UserProfile.class);
        Map<String, OblenoZones> oblenoZones = readFirstItems(resolver,
                RadioactiveContentProvider.getContentUri(authority, "obleno"), OblenoZones.class);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The same listener values as a play from the side menu: the stored location (NaN while
        // unknown) and "<app name>_android" as user agent.
        double lat = Double.valueOf(settings.getString("shared_latitude", String.valueOf(Double.NaN)));
        double lon = Double.valueOf(settings.getString("shared_longitude", String.valueOf(Double.NaN)));
        String userAgent = context.getString(R.string.app_name) + "_" + "android";

        // The selected station stays as it was; only the playing station changes.
        SelectedItem playingItem = new SelectedItem(selectedItem.getSelectedStationId(), station.getId(), PlaybackType.STATION);
        // Blocks until the first emission; its second part is the station's ad configuration.
        OblenoConfiguration oblenoConfiguration = ObservableOps.toStationsWithObleno(context, productId,
                Observable.just(playingItem), userAgent, lat, lon, Observable.just(products.get(0)),
                Observable.just(stations), Observable.just(userProfiles), Observable.just(oblenoZones), "")
                .toBlocking().first().getB();

        // The screens then show this station as the one playing.
        selectedItemHelper.setPlaybackType(PlaybackType.STATION);
        selectedItemHelper.setPlayingStationId(station.getId());

        // Played only after the playing station has been stored.
        RadioactiveServiceClient.getInstance().play(station, oblenoConfiguration);
        return true;
    }

    /**
     * A fresh tracker for each alarm.
     */
    private void track(Context context, boolean start) {
        try {
            if (start) {
                new TrackerFactory().getTracker(context).trackStreamStartByAlarm();
            } else {
                new TrackerFactory().getTracker(context).trackStreamStopByAlarm();
            }
        } catch (IllegalStateException e) {
            // The tracking service may not be startable while the app is in the background.
            Log.e(LOGTAG, "Alarm not tracked: " + e.getMessage());
        }
    }

    private static Station findStation(List<Station> stations, String stationId) {
        for (Station station : stations) {
            // A null id matches no station; stored station ids must not be null.
            if (station.getId().equals(stationId)) {
                return station;
            }
        }
        return null;
    }

    private static Uri parentUri(String authority, String type, String parentId) {
        // The type's content URI with the parent id appended as its last path segment.
        return RadioactiveContentProvider.getContentUri(authority, type).buildUpon().appendPath(parentId).build();
    }

    /** The items under the URI, in stored order. */
    private static <T> List<T> readItems(ContentResolver resolver, Uri uri, Class<T> type) {
        List<T> items = new ArrayList<>();
        for (String[] row : readRows(resolver, uri)) {
            // row[1] is the JSON; a null JSON column yields a null item.
            items.add(GSON.fromJson(row[1], type));
        }
        return items;
    }

    /** The first item under each parent id. */
    private static <T> Map<String, T> readFirstItems(ContentResolver resolver, Uri uri, Class<T> type) {
        // LinkedHashMap keeps the parent ids in the order of their first row.
        Map<String, T> items = new LinkedHashMap<>();
        for (String[] row : readRows(resolver, uri)) {
            // Later rows under the same parent id are skipped.
            if (!items.containsKey(row[0])) {
                items.put(row[0], GSON.fromJson(row[1], type));
            }
        }
        return items;
    }

    /** The (parent id, json) rows under the URI. */
    private static List<String[]> readRows(ContentResolver resolver, Uri uri) {
        List<String[]> rows = new ArrayList<>();
        // The cursor is closed even when parsing fails. A null cursor, as from an unavailable
        // provider, gives no rows.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null) {
                // Throws IllegalArgumentException when the provider lacks either column.
                int parentId = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.PARENT_ID);
                int json = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON);
                while (cursor.moveToNext()) {
                    rows.add(new String[]{cursor.getString(parentId), cursor.getString(json)});
                }
            }
        }
        return rows;
    }
}
