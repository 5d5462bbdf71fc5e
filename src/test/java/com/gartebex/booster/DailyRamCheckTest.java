/*
 * Checks the daily RAM check end to end: launching the app schedules a repeating alarm, and firing
 * it runs the alarm's receiver, which starts the Notificatio service, which posts a notification
 * only when RAM use reaches 60%. fireDailyAlarm plays the phone's part by invoking the receiver
 * and service by hand. The settings tests show that the "notification" preference in the
 * "settings" file, which counts as on when missing, decides whether the alarm and its
 * PendingIntent exist. Each test must set memory or preferences before StartApp.launch, since the
 * alarm is scheduled during launch.
 */
package com.gartebex.booster;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.gartebex.booster.junkcleaner.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyRamCheckTest {

    /** Fires the alarm that MainActivity scheduled, as the phone would, and returns notification 100. */
    private static android.app.Notification fireDailyAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // The alarm must repeat once a day, not just fire once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The receiver class is taken from the saved intent's component and built by reflection,
        // so the test follows whichever receiver the app actually scheduled.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(broadcast.getComponent().getClassName()).newInstance();
        // Services started during launch are cleared so that the next call returns only the
        // service the receiver started.
        shadowOf(app).clearStartedServices();
        receiver.onReceive(app, broadcast);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Notificatio.class.getName(), started.getComponent().getClassName());
        // Runs onStartCommand with flags 0 and start id 1, which is where the service decides
        // whether to post.
        Robolectric.buildService(Notificatio.class, started).create().startCommand(0, 1);
        // Stays null when the service posted nothing under id 100, which the quiet test relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
    }

    @Test
    public void dailyAlarmNotifiesAtSixtyPercentOrMore() throws Exception {
        // An available share of 0.395 leaves 60.5% of RAM in use, half a percent above the
        // threshold.
        HomeScreenTest.setAvailableMemory(0.395);
        StartApp.launch();
        android.app.Notification notification = fireDailyAlarm();
        assertEquals("60% of RAM Occupied, Boost It", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyAlarmStaysQuietBelowSixtyPercent() throws Exception {
        // An available share of 0.405 leaves 59.5% in use, just under the threshold.
        HomeScreenTest.setAvailableMemory(0.405);
        StartApp.launch();
        assertNull(fireDailyAlarm());
    }

    @Test
    public void settingsSwitchTurnsTheDailyCheckOff() throws Exception {
        MainActivity home = (MainActivity) StartApp.launch();
        AlarmManager alarmManager = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);

        shadowOf(home).clickMenuItem(R.id.action_settings1);
        Intent opened = shadowOf(home).getNextStartedActivity();
        // setup runs the full create, start and resume lifecycle, so the switch is bound to its
        // listener before it is toggled.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        ((Switch) settings.findViewById(R.id.notificationSwitch)).setChecked(false);

        // The default of true means the assertion passes only if the switch actually wrote false.
        assertFalse(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("notification", true));
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
        Intent check = new Intent(home.getApplicationContext(), NotificationRecevier.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so turning the switch
        // off must cancel the PendingIntent as well as the alarm.
        assertNull(PendingIntent.getBroadcast(home.getApplicationContext(), 0, check, PendingIntent.FLAG_NO_CREATE));

        // A start while off leaves the PendingIntent behind; switching back on schedules the alarm.
        StartApp.launch();
        ((Switch) settings.findViewById(R.id.notificationSwitch)).setChecked(true);
        // Turning the switch back on must schedule an alarm again, and it must target the same
        // receiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(NotificationRecevier.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noDailyAlarmWhileTheSettingIsOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the preference is in place before launch reads it.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("notification", false).commit();
        StartApp.launch();
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }
}
