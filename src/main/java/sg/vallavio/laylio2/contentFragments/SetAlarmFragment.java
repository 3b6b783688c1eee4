/*
 * Lets the user pick a start time and a stop time for a stream alarm, each with a time picker and
 * an on/off switch, and saves both in the default SharedPreferences. The lifecycle order sets it
 * up: onAttach reads the stations stream and the padding sizes, onCreate gets the AlarmManager and
 * preferences, onCreateView loads the saved times into the pickers and wraps the switches as
 * observables, and onResume subscribes to everything. Time changes and switch toggles save their
 * values and schedule or cancel an AlarmManager broadcast to the alarm receiver. A separate stream
 * sends a screen-view event once the page has stayed visible for a delay while a station is
 * selected.
 */
package sg.vallavio.laylio2.contentFragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.facebook.FacebookSdk;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

import sg.vallavio.FragmentWithSubscriptions;
import sg.vallavio.NonNullFilter;
import sg.vallavio.ObservableOps;
import sg.vallavio.Tuple2;
import sg.vallavio.common.data.SelectedItem;
import sg.vallavio.config.stations.Station;
import sg.vallavio.laylio2.Laylio2AlarmManagerBroadcastReceiver;
import sg.vallavio.laylio2.Laylio2MainActivity;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.helpers.AlarmHelper;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;
import sg.vallavio.laylio2.tracking.TrackerFactory;
import sg.vallavio.laylio2.utils.DisplayUnitConverter;
import sg.vallavio.tracking.AbstractTracker;

public class SetAlarmFragment extends FragmentWithSubscriptions {

    private AlarmManager alarmManager;

    private NestedScrollView scrollView;

    private SharedPreferences sharedPreferences;

    private TimePicker startStreamTimePicker, stopStreamTimePicker;

    private SwitchCompat startStreamSwitch, stopStreamSwitch;

    /**
     * Each listener owns its own PublishSubject, and the fragment only subscribes in onResume; a
     * PublishSubject drops values sent while nobody is subscribed, so picker changes before that
     * point are not saved.
     */
    private TimePickerOnTimeChangeListener listenerForStart, listenerForStop;

    private Observable<Boolean> startStreamSwitchCheckObs, stopStreamSwitchCheckObs;

    private Observable<List<Station>> stationsObs;

    /**
     * Segment for tracking
     */
    private Observable<SelectedItem> selectedItemObservable;

    /**
     * Receives true when the visibility timer fires and false when the page is hidden; onResume
     * reads it through distinctUntilChanged, so only a change of state gets through.
     */
    private PublishSubject<Boolean> isTrackingSubject = PublishSubject.create();

    /**
     * Kept as a field so that hiding the page can cancel a pending delay, and so that a repeated
     * visible hint does not start a second timer.
     */
    private Subscription timer;

    private Observable<Integer> bannerAdLoadedObs;

    /**
     * Pixel values converted in onAttach from dp integers stored in resources; they are used as
     * the scroll view's padding.
     */
    private int padding, paddingBottom;

    /**
     * Returns (hour, minute) from preferences, defaulting to 8:40 if never saved; the hour is the
     * picker's 0–23 hourOfDay, not a 12-hour value.
     */
    private Tuple2<Integer, Integer> getStartStreamAlarmTime() {
        int startHour = sharedPreferences.getInt("alarm_stream_start_hour", 8);
        int startMin =  sharedPreferences.getInt("alarm_stream_start_minute", 40);
        return new Tuple2<>(startHour, startMin);
    }

    /**
     * Same as the start getter, with a default of 12:30.
     */
    private Tuple2<Integer, Integer> getStopStreamAlarmTime() {
        int stopHour = sharedPreferences.getInt("alarm_stream_stop_hour", 12);
        int stopMin =  sharedPreferences.getInt("alarm_stream_stop_minute", 30);
        return new Tuple2<>(stopHour, stopMin);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be Laylio2MainActivity; any other activity throws
        // ClassCastException here.
        stationsObs = ((Laylio2MainActivity) context).getStationsObservable();
        paddingBottom = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.banner_ad_padding_bottom), context);
        padding = DisplayUnitConverter.convertDpToPixel(getResources().getInteger(R.integer.content_padding_margin_left_right), context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so getContext() is non-null at this point.
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.set_alarm_fragment_layout, container, false);

        scrollView = rootView.findViewById(R.id.set_alarm_desc_layout);

        rootView.findViewById(R.id.stream_start_at_layout);
        rootView.findViewById(R.id.stream_stop_at_layout);

        startStreamTimePicker = rootView.findViewById(R.id.start_stream_time_picker);
        // Only the display is 12-hour; onTimeChanged still reports hourOfDay from 0 to 23, which
        // is the value that gets stored.
        startStreamTimePicker.setIs24HourView(false);
        listenerForStart = new TimePickerOnTimeChangeListener();
        startStreamTimePicker.setOnTimeChangedListener(listenerForStart);

        stopStreamTimePicker = rootView.findViewById(R.id.stop_stream_time_picker);
        stopStreamTimePicker.setIs24HourView(false);
        listenerForStop = new TimePickerOnTimeChangeListener();
        stopStreamTimePicker.setOnTimeChangedListener(listenerForStop);

        Tuple2<Integer, Integer> startTime = getStartStreamAlarmTime();
        Tuple2<Integer, Integer> stopTime = getStopStreamAlarmTime();

        // setHour/setMinute exist from API 23 (M), so older devices use the deprecated
        // setCurrentHour/setCurrentMinute; the switch handlers below use the same split for
        // reading.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startStreamTimePicker.setCurrentHour(startTime.getA());
            startStreamTimePicker.setCurrentMinute(startTime.getB());
            stopStreamTimePicker.setCurrentHour(stopTime.getA());
            stopStreamTimePicker.setCurrentMinute(stopTime.getB());
        }
        else {
            startStreamTimePicker.setHour(startTime.getA());
            startStreamTimePicker.setMinute(startTime.getB());
            stopStreamTimePicker.setHour(stopTime.getA());
            stopStreamTimePicker.setMinute(stopTime.getB());
        }

        startStreamSwitch = rootView.findViewById(R.id.set_alarm_start_switch);
        stopStreamSwitch = rootView.findViewById(R.id.set_alarm_stop_switch);

        // The observables are built here but only subscribed in onResume, together with the other
        // streams.
        startStreamSwitchCheckObs = ObservableOps.listenToSwitchCheck(startStreamSwitch);
        stopStreamSwitchCheckObs = ObservableOps.listenToSwitchCheck(stopStreamSwitch);

        return rootView;
    }

    //**************ON RESUME FUNCTION*****************

    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on every resume; a value of 1 adds the larger bottom padding, and any
        // other value restores even padding on all four sides.
        bannerAdLoadedObs = ((Laylio2MainActivity)getActivity()).getBannerAdLoadedObs();
        addSubscription(
                bannerAdLoadedObs.subscribe(new CrashlyticsLoggingSubscriber<Integer>() {

                    @Override
                    public void onNext(Integer event) {
                        if(event == 1)
                            scrollView.setPadding(padding,padding,padding, paddingBottom);
                        else
                            scrollView.setPadding(padding,padding,padding, padding);
                    }
        }));

        final AbstractTracker tracker = new TrackerFactory().getTracker(FacebookSdk.getApplicationContext());
        selectedItemObservable = ((Laylio2MainActivity) getActivity()).getSelectedItemHelper().getSelectedItemObservable();

        // Both intents go to the same receiver with request code 1; only the action tells them
        // apart, and because PendingIntent matching compares the action, the start and stop alarms
        // stay separate. Rebuilding them on each resume gives back matching PendingIntents, so
        // cancel() still finds an alarm set during an earlier resume.
        Intent intentForStart = new Intent(getContext(), Laylio2AlarmManagerBroadcastReceiver.class);
        intentForStart.setAction("action alarm received start app");
        final PendingIntent pendingIntentForStarting = PendingIntent.getBroadcast(getContext(),
                1, intentForStart, 0);

        Intent intentForStop = new Intent(getContext(), Laylio2AlarmManagerBroadcastReceiver.class);
        intentForStop.setAction("action alarm received stop app");
        final PendingIntent pendingIntentForStopping = PendingIntent.getBroadcast(getContext(),
                1, intentForStop, 0);

        // Restores each switch from its saved flag, false if never set.
        if (sharedPreferences.getBoolean("flag_alarm_stream_start", false))
            startStreamSwitch.setChecked(true);
        else
            startStreamSwitch.setChecked(false);

        if (sharedPreferences.getBoolean("flag_alarm_stream_stop", false))
            stopStreamSwitch.setChecked(true);
        else
            stopStreamSwitch.setChecked(false);

        addSubscription(
                listenerForStart.getTimeTupleSubject().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer, Integer>>() {
            @Override
            public void onNext(Tuple2<Integer, Integer> input) {

                int hour = input.getA(), min = input.getB();

                // The time is saved even when the switch is off, so the next onCreateView shows
                // the latest choice.
                sharedPreferences.edit().putInt("alarm_stream_start_hour", hour).apply();
                sharedPreferences.edit().putInt("alarm_stream_start_minute", min).apply();

                // The alarm is only rescheduled while the switch is on. AlarmManager replaces an
                // existing alarm that uses the same PendingIntent, so moving the picker moves the
                // alarm instead of adding another.
                if (startStreamSwitch.isChecked()) {

                    long timeToAlarmMillis = AlarmHelper.calculateAlarmMillis(hour, min);
                    AlarmHelper.displayAlarmTimeToast(FacebookSdk.getApplicationContext(),
                            timeToAlarmMillis);
                    AlarmHelper.setAlarm(timeToAlarmMillis, pendingIntentForStarting, alarmManager);
                    tracker.trackAlarmSetStart();
                }
            }
        }));

        addSubscription(listenerForStop.getTimeTupleSubject().subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Integer,Integer>>() {
            @Override
            public void onNext(Tuple2<Integer, Integer> tp) {
                int hour = tp.getA(), min = tp.getB();

                sharedPreferences.edit().putInt("alarm_stream_stop_hour", hour).apply();
                sharedPreferences.edit().putInt("alarm_stream_stop_minute", min).apply();

                // Mirrors the start handler, using the stop preference keys and the stop
                // PendingIntent.
                if (stopStreamSwitch.isChecked()) {

                    long timeToAlarmMillis = AlarmHelper.calculateAlarmMillis(hour, min);
                    AlarmHelper.displayAlarmTimeToast(FacebookSdk.getApplicationContext(),
                            timeToAlarmMillis);
                    AlarmHelper.setAlarm(timeToAlarmMillis, pendingIntentForStopping, alarmManager);
                    tracker.trackAlarmSetStop();
                } // end if

            }
        }));

        addSubscription(startStreamSwitchCheckObs.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                // The flag is saved before the alarm is set or cancelled. The time comes from the
                // picker itself rather than from preferences.
                sharedPreferences.edit().putBoolean("flag_alarm_stream_start", value).apply();

                int hour, min;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hour = startStreamTimePicker.getCurrentHour();
                    min = startStreamTimePicker.getCurrentMinute();
                }
                else {
                    hour = startStreamTimePicker.getHour();
                    min = startStreamTimePicker.getMinute();
                }

                // Worked example: hour 14, min 5 gives the tracking label "14:5PM - On"; the hour
                // stays in 24-hour form and the minute is not zero-padded.
                String amPm = getAmPm(hour);

                if (value) {
                    long timeToAlarmMillis = AlarmHelper.calculateAlarmMillis(hour, min);
                    AlarmHelper.displayAlarmTimeToast(FacebookSdk.getApplicationContext(),
                            timeToAlarmMillis);
                    AlarmHelper.setAlarm(timeToAlarmMillis, pendingIntentForStarting, alarmManager);
                    tracker.trackAlarmSetStart();
                    tracker.trackSetStartAlarm(hour + ":" + min + amPm + " - " + "On");
                }
                else {
                    // Removes any pending start alarm that matches this PendingIntent; the stop
                    // alarm is not affected.
                    alarmManager.cancel(pendingIntentForStarting);
                    tracker.trackSetStartAlarm(hour + ":" + min + amPm + " - " + "Off");
                } // end if
            }
        }));

        // Same flow as the start switch, for the stop alarm.
        addSubscription(stopStreamSwitchCheckObs.subscribe(new CrashlyticsLoggingSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                sharedPreferences.edit().putBoolean("flag_alarm_stream_stop", value).apply();

                int hour, min;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    hour = stopStreamTimePicker.getCurrentHour();
                    min = stopStreamTimePicker.getCurrentMinute();
                }
                else {
                    hour = stopStreamTimePicker.getHour();
                    min = stopStreamTimePicker.getMinute();
                }

                String amPm = getAmPm(hour);

                if (value) {
                    long timeToAlarmMillis = AlarmHelper.calculateAlarmMillis(hour, min);
                    AlarmHelper.displayAlarmTimeToast(FacebookSdk.getApplicationContext(), timeToAlarmMillis);
                    AlarmHelper.setAlarm(timeToAlarmMillis, pendingIntentForStopping, alarmManager);
                    tracker.trackAlarmSetStop();
                    tracker.trackSetStopAlarm(hour + ":" + min + amPm + " - " + "On");
                }
                else {
                    alarmManager.cancel(pendingIntentForStopping);
                    tracker.trackSetStopAlarm(hour + ":" + min + amPm + " - " + "Off");
                } // end if
            }
        }));

        // Tracking
        Observable<Station> selectedStationObs = Observable.combineLatest(
                stationsObs,
                selectedItemObservable, new Func2<List<Station>, SelectedItem, Station>() {
                    // combineLatest calls this each time either the station list or the selection
                    // changes, after both have emitted at least once.
                    @Override
                    public Station call(List<Station> stations, SelectedItem selectedItem) {
                        for (Station station : stations) {
                            if (station.getId().equals(selectedItem.getSelectedStationId())) {
                                return station;
                            }
                        }
                        // Returns null when no station's id matches the selected id; the filter
                        // below drops that case, so no tracking happens.
                        return null;
                    }
                }
        ).filter(new NonNullFilter<Station>());

        // Pairs the tracking flag with the selected station; the handler below reads the flag as A
        // and the station as B.
        Observable<Tuple2<Boolean, Station>> observable = ObservableOps.mergeWithLatest(
                isTrackingSubject.distinctUntilChanged(),
                selectedStationObs);

        addSubscription(
                observable.subscribe(new CrashlyticsLoggingSubscriber<Tuple2<Boolean, Station>>() {
                    @Override
                    public void onNext(Tuple2<Boolean, Station> tp) {
                        boolean isOnView = tp.getA();
                        Station station = tp.getB();
                        // Because of distinctUntilChanged, a view is reported once for each
                        // visible spell: true, then false on hide, then true again.
                        if (isOnView) {
                            tracker.trackSetAlarmView(station.getId(), station.getName());

                        } // end if
                    }
                }));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The platform can call this before the fragment is attached; returning early means no
        // timer starts and no false is sent.
        if (!isAdded()) return;

        if (isVisibleToUser) {
            if (timer == null || timer.isUnsubscribed()) {
                // The delay is a resource integer in seconds; for example, with 3 the view event
                // fires only if the page is still visible 3 seconds after it appears.
                Observable<Long> notification = Observable.timer(
                        getResources().getInteger(R.integer.tracking_delay), TimeUnit.SECONDS);

                timer = notification.subscribe(new CrashlyticsLoggingSubscriber<Long>() {
                    @Override
                    public void onNext(Long tick) {
                        isTrackingSubject.onNext(true);
                    }
                });

            }// end if
        } else {
            if (timer != null && !timer.isUnsubscribed()) {
                // Cancelling the pending delay means a brief glimpse of the page never sends true.
                timer.unsubscribe();
            } // end if
            // A hidden page lets the next visible spell report a view again.
            isTrackingSubject.onNext(false);
        }
    }

    /**
     * Hours 0–11 give "AM" and 12–23 give "PM"; for example, 0 gives AM and 12 gives PM.
     */
    private String getAmPm(int hour) {
        String amPm;
        if (hour >= 12) {
            amPm = "PM";
        } else {
            amPm = "AM";
        } // end if

        return amPm;
    }

    //****************helper class*****************
    private static class TimePickerOnTimeChangeListener implements TimePicker.OnTimeChangedListener {

        private PublishSubject<Tuple2<Integer, Integer>> timeTupleSubject;

        public TimePickerOnTimeChangeListener() {

            timeTupleSubject = PublishSubject.create();
        }

        public PublishSubject<Tuple2<Integer, Integer>> getTimeTupleSubject() {
            return timeTupleSubject;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Forwards the 24-hour hourOfDay and minute as a Tuple2(hour, minute).
            timeTupleSubject.onNext(new Tuple2(hourOfDay, minute));
        }
    }
} // end class
