/*
 * Binds one switch to the "notification" boolean in the private "settings" preferences, defaulting
 * to on. Each change is committed and then applied to the daily alarm that broadcasts to
 * NotificationRecevier. Turning it on schedules the alarm to repeat every day, starting one day
 * from now. Turning it off cancels both the alarm and its PendingIntent.
 */
package com.gartebex.booster.junkcleaner.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.gartebex.booster.NotificationRecevier;
import com.gartebex.booster.R;

/**
 * One switch for the daily RAM check, stored as "notification" in "settings".
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        Switch notificationSwitch = findViewById(R.id.notificationSwitch);
        // The stored state is restored before the listener is attached, so opening the screen
        // neither reschedules nor cancels the alarm.
        notificationSwitch.setChecked(prefs.getBoolean("notification", true));

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notification", isChecked);
                // commit writes synchronously, so the preference is stored before the alarm
                // changes.
                editor.commit();
                Intent notificationIntent = new Intent(getApplicationContext(), NotificationRecevier.class);
                // Request code 0 with flags 0 returns any equal existing broadcast PendingIntent,
                // so the cancel below reaches that same alarm.
                PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                if (isChecked) {
                    // Scheduled here, one day out as after a boost: a start while the switch was off
                    // may have left the PendingIntent behind, and MainActivity then schedules none.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
                } else {
                    alarmManager.cancel(alarmIntent);
                    // Besides the alarm, the PendingIntent itself is cancelled, so later lookups
                    // no longer find it.
                    alarmIntent.cancel();
                }
            }
        });
    }
}
