/*
 * Tests prayer alarm scheduling. After the sample data is synced, the prayer alarm service runs
 * twice on the same intent. The alarm manager's shadow must then hold five alarms, and firing the
 * first must start the call to prayer screen, which shows a prayer name.
 */
package sg.vallavio.laylio2.calltoprayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import sg.vallavio.ProcessStart;
import sg.vallavio.SampleData;
import sg.vallavio.laylio2.R;

/** Prayer alarms: scheduled from the product's prayer infos, each opening the call to prayer. */
@RunWith(RobolectricTestRunner.class)
public class PrayerAlarmTest {

    @Test
    public void alarmsFromThePrayerInfosOpenTheCallToPrayer() throws Exception {
        ProcessStart.installProviders();
        SampleData.sync();
        Context context = RuntimeEnvironment.getApplication();
        // The product id and authority extras point the service at the product that setUp's sync
        // stored.
        Intent start = new Intent(context, Laylio2PrayerAlarmService.class)
                .putExtra("product_id", context.getString(R.string.product_id))
                .putExtra("authority", context.getString(R.string.contentprovider_authority));
        Robolectric.buildIntentService(Laylio2PrayerAlarmService.class, start).create().handleIntent();
        // a second run replaces the alarms of the first
        Robolectric.buildIntentService(Laylio2PrayerAlarmService.class, start).create().handleIntent();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Five alarms after two runs means the second run replaced the first run's alarms rather
        // than adding to them.
        assertEquals(5, scheduled.size());

        alarms.fireAlarm(scheduled.get(0));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallToPrayerActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is built from the very intent the alarm started, so it gets whatever extras
        // the alarm put in.
        CallToPrayerActivity activity = Robolectric.buildActivity(CallToPrayerActivity.class, opened).setup().get();
        TextView name = activity.findViewById(R.id.call_to_prayer_name_lbl);
        assertFalse(name.getText().toString().isEmpty());
    }
}
