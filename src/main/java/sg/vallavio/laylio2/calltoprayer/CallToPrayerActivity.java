package sg.vallavio.laylio2.calltoprayer;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import sg.vallavio.FragmentActivityWithSubscriptions;
import sg.vallavio.ObservableOps;
import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.config.listeners.PrayerInfosObservable;
import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.subscriber.CrashlyticsLoggingSubscriber;

/**
 * The call to prayer: shows the name and time of the prayer that is due. A prayer alarm
 * (Laylio2PrayerAlarmService) gives them in the "prayer_name" and "prayer_time" extras. Opened
 * without them (from the login screen's "to_start_call_to_prayer_activity"), it shows the
 * product's prayer whose time came last, from the stored prayer infos. Close ends it.
 */
public class CallToPrayerActivity extends FragmentActivityWithSubscriptions {

    static final String EXTRA_PRAYER_ID = "prayer_id";
    static final String EXTRA_PRAYER_NAME = "prayer_name";
    static final String EXTRA_PRAYER_TIME = "prayer_time";

    private TextView prayerNameLbl;
    private TextView prayerTimeLbl;
    private Button closeBtn;
    private String productId;
    private String authority;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An alarm may fire while the screen is off or locked; the call is shown over the lock
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // From API 27 these activity methods take the place of the window flags used below.
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_call_to_prayer);
        prayerNameLbl = findViewById(R.id.call_to_prayer_name_lbl);
        prayerTimeLbl = findViewById(R.id.call_to_prayer_time_lbl);
        closeBtn = findViewById(R.id.call_to_prayer_close_btn);
        // Read once here; they select the product's prayers and the provider of the stored prayer
        // infos.
        productId = getString(R.string.product_id);
        authority = getString(R.string.contentprovider_authority);
    }

    @Override
    public void onResume() {
        super.onResume();
        addSubscription(ObservableOps.clicks(closeBtn).subscribe(new CrashlyticsLoggingSubscriber<View>() {
            @Override
            public void onNext(View view) {
                finish();
            }
        }));
        // Extras from an alarm take priority; the stored prayer infos are then not read at all.
        String prayerName = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PRAYER_NAME);
        if (prayerName != null) {
            // A missing time shows as an empty label.
            showPrayer(prayerName, getIntent().getStringExtra(EXTRA_PRAYER_TIME));
            return;
        }
        addSubscription(new PrayerInfosObservable(authority).create(getApplicationContext(), LoaderManager.getInstance(this))
                .subscribe(new CrashlyticsLoggingSubscriber<Map<String, List<PrayerInfo>>>() {
                    @Override
                    public void onNext(Map<String, List<PrayerInfo>> prayerInfos) {
                        // Only this product's prayers are used. A product with no entry gives
                        // null, and nothing is shown.
                        PrayerInfo prayerInfo = findLastDuePrayer(prayerInfos.get(productId), Calendar.getInstance());
                        // When no prayer has a valid time, the labels keep what the layout shows.
                        if (prayerInfo != null) {
                            showPrayer(prayerInfo.getName(), prayerInfo.getTime());
                        }
                    }
                }));
    }

    private void showPrayer(String name, String time) {
        prayerNameLbl.setText(name);
        prayerTimeLbl.setText(time == null ? "" : time);
    }

    /**
     * The prayer whose time of day came last at the given moment: the latest one at or before it,
     * or, before the day's first prayer, the day's last one (yesterday's). Null when there is no
     * prayer with a valid time.
     */
    static PrayerInfo findLastDuePrayer(List<PrayerInfo> prayerInfos, Calendar now) {
        if (prayerInfos == null) {
            return null;
        }
        // Minutes since midnight, e.g. 13:05 is 785.
        int nowMinutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        PrayerInfo lastDue = null;
        // -1 is below any valid minute count, so the first valid prayer always replaces it.
        int lastDueMinutes = -1;
        PrayerInfo latest = null;
        int latestMinutes = -1;
        for (PrayerInfo prayerInfo : prayerInfos) {
            int minutes = Laylio2PrayerAlarmService.minutesOfDay(prayerInfo.getTime());
            // A negative value marks a time that could not be read; that prayer is ignored.
            if (minutes < 0) {
                continue;
            }
            // A prayer at exactly the current minute counts as due. On equal times the first in
            // the list is kept, since the comparison is strict.
            if (minutes <= nowMinutes && minutes > lastDueMinutes) {
                lastDue = prayerInfo;
                lastDueMinutes = minutes;
            }
            if (minutes > latestMinutes) {
                latest = prayerInfo;
                latestMinutes = minutes;
            }
        }
        // Before the day's first prayer nothing is due yet, so the latest one stands for last
        // night's. E.g. at 04:00, with prayers at 05:30 and 20:00, this gives 20:00.
        return lastDue != null ? lastDue : latest;
    }
}
