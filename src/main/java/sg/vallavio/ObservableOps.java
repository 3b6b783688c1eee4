package sg.vallavio;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;
import sg.vallavio.adwizz.OblenoConfiguration;
import sg.vallavio.adwizz.OblenoParams;
import sg.vallavio.audio.PlayQueue;
import sg.vallavio.audio.PlayQueueWithId;
import sg.vallavio.common.data.OblenoZones;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.common.data.UserProfile;
import sg.vallavio.config.product.Product;
import sg.vallavio.config.stations.Station;

/**
 * Operators that the screens share.
 */
public class ObservableOps {

    /** The view's clicks, from now on. */
    public static Observable<View> clicks(View view) {
        PublishSubject<View> clicks = PublishSubject.create();
        // setOnClickListener replaces any earlier listener, so only the subject from the latest
        // clicks call gets the view's clicks. It never completes.
        view.setOnClickListener(clicks::onNext);
        return clicks;
    }

    /** The switch's checked state on each change, from now on. */
    public static Observable<Boolean> listenToSwitchCheck(SwitchCompat switchCompat) {
        PublishSubject<Boolean> checks = PublishSubject.create();
        // Also fires on setChecked from code, not only on user taps, and a later call replaces
        // this listener.
        switchCompat.setOnCheckedChangeListener((button, isChecked) -> checks.onNext(isChecked));
        return checks;
    }

    /** Emits on each value of a, paired with the latest value of b; nothing before b has a value. */
    public static <A, B> Observable<Tuple2<A, B>> mergeWithLatest(Observable<A> a, Observable<B> b) {
        // Values of a that come before b's first value are dropped, not buffered.
        return a.withLatestFrom(b, new PairUp<A, B>());
    }

    /** Emits the latest value of values on each click. */
    public static <C, T> Observable<T> mergeLatestWithClickstream(Observable<C> clicks, Observable<T> values) {
        // Clicks before values has emitted are dropped.
        return clicks.withLatestFrom(values, (click, value) -> value);
    }

    /** The play queue stored under the id (null when there is none), with the id. */
    public static Observable<PlayQueueWithId> toPlayQueueWithId(Observable<Map<String, PlayQueue>> playQueues, Observable<String> idObservable) {
        // Emits again whenever either source emits, once both have a value.
        return Observable.combineLatest(playQueues, idObservable, (queues, id) -> new PlayQueueWithId(id, queues.get(id)));
    }

    /**
     * The stations and the selection, with the ad configuration of the station to play: the playing
     * station, else the first one. Emits once every source has a value, and again on each change.
     */
    public static Observable<Tuple2<Tuple2<List<Station>, SelectedItem>, OblenoConfiguration>> toStationsWithObleno(
            Context context, String productId, Observable<SelectedItem> selectedItemObservable, String userAgent,
            double latitude, double longitude, Observable<Product> productObservable,
            Observable<List<Station>> stationsObservable, Observable<Map<String, UserProfile>> userProfilesObservable,
            Observable<Map<String, OblenoZones>> oblenoZonesObservable, String language) {
        return Observable.combineLatest(stationsObservable, selectedItemObservable, productObservable,
                userProfilesObservable, oblenoZonesObservable,
                (stations, selectedItem, product, userProfiles, zones) -> {
                    // With no stations, station stays null, and so do the station id, languages
                    // and zones.
                    Station station = stations.isEmpty() ? null : stations.get(0);
                    // No break: if several stations have the playing id, the last of them is used.
                    for (Station candidate : stations) {
                        if (candidate.getId().equals(selectedItem.getPlayingStationId())) {
                            station = candidate;
                        }
                    }
                    // The profile is looked up by productId.
                    UserProfile profile = userProfiles.get(productId);
                    // Consent is always passed as enabled, and gdprConsent always as null.
                    OblenoParams params = new OblenoParams(
                            profile == null ? null : profile.getId(),
                            station == null ? null : station.getId(),
                            profile == null ? UserProfile.Gender.UNKNOWN : profile.getGender(),
                            profile == null ? null : profile.getDob(),
                            product.getTags(),
                            station == null ? null : station.getLanguages(),
                            true, userAgent, latitude, longitude, null, language);
                    OblenoConfiguration configuration = new OblenoConfiguration(
                            station == null ? null : zones.get(station.getId()), params);
                    return new Tuple2<>(new Tuple2<>(stations, selectedItem), configuration);
                });
    }
}
