/*
 * Receives the daily alarm broadcast that MainActivity schedules and starts the Notificatio
 * service, which does the RAM check.
 */
package com.gartebex.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, Notificatio.class);
        context.startService(notificationIntent);

    }
}
