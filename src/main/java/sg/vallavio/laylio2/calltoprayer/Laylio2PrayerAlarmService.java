package sg.vallavio.laylio2.calltoprayer;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.vallavio.config.calltoprayer.PrayerInfo;
import sg.vallavio.contentproviders.RadioactiveContentProvider;

/**
 * Sets the prayer alarms: for each of the product's prayer infos (stored under the "product_id"
 * extra in the provider of the "authority" extra), a daily alarm at its time that opens
 * CallToPrayerActivity with the prayer's name and time. The alarms set by the previous run are
 * cancelled first, so that changed or removed prayer times don't fire. Runs off the main thread.
 */
public class Laylio2PrayerAlarmService extends IntentService {
    private static final String PREFS = "prayer_alarms";
    private static final String SCHEDULED_COUNT = "scheduled_count";
    private static final Gson GSON = new Gson();

    public Laylio2PrayerAlarmService() {
        super("Laylio2PrayerAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent, product id, authority or alarm service, nothing is cancelled or set,
        // and the stored count stays as it was.
        if (intent == null) {
            return;
        }
        String productId = intent.getStringExtra("product_id");
        String authority = intent.getStringExtra("authority");
        if (productId == null || authority == null) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

        // Request codes are the prayers' positions, so the previous run's alarms are found again
        // by position.
        int previousCount = prefs.getInt(SCHEDULED_COUNT, 0);
        for (int requestCode = 0; requestCode < previousCount; requestCode++) {
            // Extras play no part in PendingIntent matching, so a bare intent with the same
            // request code finds the alarm that was set with a prayer.
            PendingIntent pendingIntent = createPendingIntent(requestCode, null);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // Grows only for prayers with a valid time, so request codes are always 0 to count-1 with
        // no gaps, which the cancel loop above relies on.
        int count = 0;
        Calendar now = Calendar.getInstance();
        for (PrayerInfo prayerInfo : readPrayerInfos(authority, productId)) {
            int minutes = minutesOfDay(prayerInfo.getTime());
            if (minutes < 0) {
                continue;
            }
            // E.g. "05:52" read at 06:00 gives 05:52 tomorrow.
            long triggerAtMillis = nextTimeOfDay(now, minutes);
            // From API 19 the system may defer repeating alarms, so the activity can open somewhat
            // after the prayer time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY,
                    createPendingIntent(count, prayerInfo));
            count++;
        }
        // The next run cancels this many request codes. commit() blocks, which is fine on this
        // worker thread.
        prefs.edit().putInt(SCHEDULED_COUNT, count).commit();
    }

    /** The intent for one prayer alarm; without a prayer it only matches the alarm to cancel it. */
    private PendingIntent createPendingIntent(int requestCode, PrayerInfo prayerInfo) {
        // The activity is started from outside any activity, which needs a new task.
        Intent intent = new Intent(getApplicationContext(), CallToPrayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (prayerInfo != null) {
            intent.putExtra(CallToPrayerActivity.EXTRA_PRAYER_ID, prayerInfo.getId());
            // The name extra is never null; a missing name is sent as "".
            intent.putExtra(CallToPrayerActivity.EXTRA_PRAYER_NAME, prayerInfo.getName() == null ? "" : prayerInfo.getName());
            intent.putExtra(CallToPrayerActivity.EXTRA_PRAYER_TIME, prayerInfo.getTime());
        }
        // FLAG_UPDATE_CURRENT lets a new run's extras replace those of an existing PendingIntent
        // with the same request code. FLAG_IMMUTABLE exists only from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(getApplicationContext(), requestCode, intent, flags);
    }

    /** The product's prayer infos, in stored order; none when the provider has none. */
    private List<PrayerInfo> readPrayerInfos(String authority, String productId) {
        List<PrayerInfo> prayerInfos = new ArrayList<>();
        Uri uri = RadioactiveContentProvider.getContentUri(authority, "prayer_infos").buildUpon().appendPath(productId).build();
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return prayerInfos;
        }
        try {
            // Throws IllegalArgumentException when the provider has no JSON column; the finally
            // block still closes the cursor.
            int json = cursor.getColumnIndexOrThrow(RadioactiveContentProvider.JSON);
            while (cursor.moveToNext()) {
                // Gson gives null for a null string, so such rows are skipped. Malformed JSON
                // throws instead.
                PrayerInfo prayerInfo = GSON.fromJson(cursor.getString(json), PrayerInfo.class);
                if (prayerInfo != null) {
                    prayerInfos.add(prayerInfo);
                }
            }
        } finally {
            cursor.close();
        }
        return prayerInfos;
    }

    /** The next moment, after now, at the given minute of the day: today or tomorrow. */
    private static long nextTimeOfDay(Calendar now, int minutesOfDay) {
        // A clone, so every prayer is timed against the same instant.
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, minutesOfDay / 60);
        next.set(Calendar.MINUTE, minutesOfDay % 60);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed and moves to tomorrow. DAY_OF_YEAR rolls over into
        // the next year.
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        return next.getTimeInMillis();
    }

    /** Minutes since midnight of an "HH:mm" time, e.g. 352 for "05:52"; -1 when it isn't one. */
    static int minutesOfDay(String time) {
        if (time == null) {
            return -1;
        }
        // Surrounding spaces are dropped. "05:" splits to a single part and is rejected, and "5:7"
        // gives 307.
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return -1;
        }
        try {
            int hours = Integer.parseInt(parts[0]);
            int minutes = Integer.parseInt(parts[1]);
            // E.g. "24:00" and "12:60" are rejected.
            if (hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
                return -1;
            }
            return hours * 60 + minutes;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
