package sg.vallavio.laylio2.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.util.Calendar;

import sg.vallavio.laylio2.R;

/**
 * The set-alarm screen's alarms: each goes off every day at the time of day that it names, while
 * its switch is on.
 */
public class AlarmHelper {

    /** The next moment, from now, at the given hour and minute: today, or tomorrow when that has passed. */
    public static long calculateAlarmMillis(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar alarm = (Calendar) now.clone();
        alarm.set(Calendar.HOUR_OF_DAY, hour);
        alarm.set(Calendar.MINUTE, minute);
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. At 07:30:20, asking for 07:30 gives 07:30:00
        // tomorrow, while asking for 08:00 gives today.
        if (!alarm.after(now)) {
            // add carries over the ends of months and years.
            alarm.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alarm.getTimeInMillis();
    }

    public static void displayAlarmTimeToast(Context context, long alarmMillis) {
        String time = DateFormat.getTimeFormat(context).format(alarmMillis);
        Toast.makeText(context, context.getString(R.string.alarm_set_toast, time), Toast.LENGTH_SHORT).show();
    }

    public static void setAlarm(long alarmMillis, PendingIntent pendingIntent, AlarmManager alarmManager) {
        // Repeats every INTERVAL_DAY from the first time, as long as the pending intent stays
        // registered.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
