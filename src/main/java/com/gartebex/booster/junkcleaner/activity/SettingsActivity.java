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
        Switch notificationSwitch = (Switch) findViewById(R.id.notificationSwitch);
        notificationSwitch.setChecked(prefs.getBoolean("notification", true));

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("notification", isChecked);
                editor.commit();
                if (!isChecked) {
                    // Cancelling the PendingIntent too lets MainActivity see no pending alarm and
                    // schedule it again once the switch is back on.
                    Intent notificationIntent = new Intent(getApplicationContext(), NotificationRecevier.class);
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(alarmIntent);
                    alarmIntent.cancel();
                }
            }
        });
    }
}
