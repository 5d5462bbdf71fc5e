/*
 * Started by the daily alarm through NotificationRecevier, it checks once how much RAM is in use
 * and, at 60 percent or more, posts a notification that opens MainActivity. The service accepts no
 * binding and stops itself after each check, so nothing keeps running between alarms.
 */
package com.gartebex.booster;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Notificatio extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        float availableRam = memInfo.availMem;
        float totalRam = getTotalMemory();
        // Example: 3 GB total with 1 GB free gives 66, which passes the 60 threshold; a failed
        // total read of 0 gives NaN, which casts to 0, so nothing is posted.
        int newPercent = (int) ((double) (totalRam - availableRam) / totalRam * 100.0);
        if (newPercent >= 60) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(getNotificationIcon());
            // Tapping the notification opens MainActivity, and auto-cancel removes the
            // notification after the tap.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(getApplicationContext(), MainActivity.class), 5));
            builder.setContentTitle(getResources().getString(R.string.app_name));
            builder.setContentText(newPercent + "% of RAM Occupied, Boost It");
            builder.setTicker(getResources().getString(R.string.app_name));
            builder.setAutoCancel(true);
            builder.setWhen(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
            builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id of 100 replaces any earlier usage notification instead of adding
            // another.
            notificationManager.notify(100, builder.build());
        }
        // One check per start: the service stops itself, and the next alarm starts it again.
        stopSelf(startId);
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;

    }

    private int getNotificationIcon() {
        // From Lollipop on, the status bar draws small icons as white silhouettes, so the white
        // icon is used there and the launcher icon on earlier versions.
        boolean whiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.speedbooster_white : R.mipmap.ic_launcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }




    public long getTotalMemory() {

        // Same parse as MainActivity.readTotalMemory: the "tag" prefix puts the MemTotal kB value
        // at index 2, and a read failure returns 0.
        String str = "tag";

        long memTotal = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            for (int i = 0; i < 2; i++) {
                str += " " + br.readLine();
            }
            String[] array = str.split("\\s+");
            memTotal = Integer.valueOf(array[2]).intValue();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return memTotal*1024;

    }
}
