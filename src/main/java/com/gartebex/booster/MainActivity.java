/*
 * Runs the main dashboard: two arcs show used RAM and used storage, refreshed every five seconds
 * while the activity is in front, and buttons open the junk cleaner, battery saver, CPU cooler and
 * boost screens. A boost goes through runCleanupIfDue, which at most once per ten minutes frees
 * app caches, kills background processes and stores the counts in fields. Then boost or BoostTask
 * reads those fields, measures memory again and passes formatted figures to a result screen. The
 * CleanerService binding is filled in asynchronously and may be null, so junk cleaning is skipped
 * until it connects. A daily RTC_WAKEUP alarm fires NotificationRecevier, and boosts cancel it and
 * re-arm it one day ahead.
 */
package com.gartebex.booster;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartebex.booster.batterysaver.BatterySaver;
import com.gartebex.booster.circleprogress.ArcProgress;
import com.gartebex.booster.cpucooler.RunningBackgroundActivity;
import com.gartebex.booster.junkcleaner.activity.CacheAnimation;
import com.gartebex.booster.junkcleaner.activity.CleanerActivity;
import com.gartebex.booster.junkcleaner.activity.SettingsActivity;
import com.gartebex.booster.junkcleaner.model.CleanerService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    ArcProgress memoryArc;
    ArcProgress storageArc;
    FloatingActionButton oneTapButton;

    private TextView storageText;
    private TextView memoryText;
    /**
     * Total RAM in bytes, read once in onCreate; it is 0 when /proc/meminfo could not be read.
     */
    private long totalMemory;
    private SharedPreferences prefs = null;
    private Handler handler = null;
    /**
     * Last used-RAM and used-storage percentages from updateStats; these are the targets
     * animateProgress counts up to.
     */
    private int memoryPercent;
    private int storagePercent;
    /**
     * Available RAM sampled in runCleanupIfDue before processes are killed and again after a
     * boost; their difference, floored at 0, becomes ramFreed.
     */
    private long availMemBefore;
    private long availMemAfter;
    /**
     * True when the last runCleanupIfDue call skipped cleaning because it ran less than ten
     * minutes earlier; sent to BoostActivity as the "time" extra.
     */
    private boolean recentlyCleaned = false;
    /**
     * Set by boost from the "junk_last" time in the JUNK preferences; when true the junk cleaner
     * is not run.
     */
    private boolean junkRecent = false;
    /**
     * Results of the latest cleaning run. They stay in place between boosts, so a boost that only
     * cleans junk reports the earlier values.
     */
    private int processesKilled;
    private int ramFreed;
    private int cacheFreed;
    private RelativeLayout memoryBoosterButton;
    private RelativeLayout junkCleanerButton;
    private RelativeLayout batterySaverButton;
    private RelativeLayout cpuCoolerButton;
    private ProgressDialog progressDialog;
    private PendingIntent alarmIntent;
    /**
     * One timer per arc; animateProgress cancels any running timer before replacing it.
     */
    private Timer memoryTimer;
    private Timer storageTimer;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect; every use checks for
     * null.
     */
    private CleanerService cleanerService;
    private AlarmManager alarmManager;
    private Intent notificationIntent;
    /**
     * Formatted RAM figures from updateStats, passed to BoostActivity; they stay null until a
     * reading gives a nonzero percentage.
     */
    private String freeRamText;
    private String totalRamText;
    private String usedRamText;
    /**
     * Whether the daily notification alarm's PendingIntent already existed at start-up, so
     * onCreate does not schedule it again.
     */
    private boolean notificationPending;

    /**
     * Only counts removable external storage that is mounted; otherwise returns null. StatFs
     * rejecting the path also yields null.
     */
    public static CpuTimes getExternalStorageStats() {
        if (Environment.isExternalStorageRemovable()) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();

                try {
                    // Block count times block size gives bytes, computed in long so volumes above
                    // 2 GB do not wrap.
                    StatFs stats = new StatFs(path.getPath());
                    long blockCount = stats.getBlockCount();
                    long blockSize = stats.getBlockSize();
                    long availableBlocks = stats.getAvailableBlocks();
                    CpuTimes storage = new CpuTimes();
                    storage.totalBytes = blockCount * blockSize;
                    storage.availableBytes = availableBlocks * blockSize;
                    return storage;
                } catch (IllegalArgumentException ex){
                }
            }
        }
        return null;
    }

    /**
     * The same figures for the data partition.
     */
    public static CpuTimes getInternalStorageStats(Context context) {
        File path = Environment.getDataDirectory();
        // Unlike the external case, a StatFs failure here is not caught and propagates to
        // updateStats.
        StatFs stats = new StatFs(path.getPath());
        long blockSize = stats.getBlockSize();
        long blockCount = stats.getBlockCount();
        long availableBlocks = stats.getAvailableBlocks();
        CpuTimes storage = new CpuTimes();
        storage.totalBytes = blockSize * blockCount;
        storage.availableBytes = availableBlocks * blockSize;
        return storage;
    }

    /**
     * Picks the unit by range: under 1024 prints whole bytes, otherwise KB, MB or GB by dividing
     * by 1024, 1024² or about 1024³. Example: formatSize(3145728, 0) gives 3145728 / 1048576 =
     * 3.0, printed "3 MB". The GB branch ignores precision and always prints two decimals, so
     * 2147483648 gives "2.00 GB". Formatting uses the default locale, so the decimal separator can
     * differ.
     */
    public static String formatSize(long bytes, int precision) {
        if (1024L > bytes) {
            return bytes + " B";
        } else if (1048576L > bytes) {
            return String.format("%." + precision + "f", (float) (bytes) / 1024.0F) + " KB";
        } else if (1073741824L > bytes) {
            return String.format("%." + precision + "f", (float) (bytes) / 1.048576E06F) + " MB";
        } else {
            return String.format("%.2f", (float) (bytes) / 1.073742E09F) + " GB";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Bind to the cleaner service
        Intent cleanerIntent = new Intent(getApplicationContext(), CleanerService.class);
        // Bound through the Application context, so onDestroy must unbind through the same
        // context; cleanerService is set only once the connection callback runs.
        getApplication().bindService(cleanerIntent, cleanerConnection, Context.BIND_AUTO_CREATE);

        storageText = findViewById(R.id.capacity);
        memoryText = findViewById(R.id.capacity1);
        memoryBoosterButton = findViewById(R.id.btn_MemoryBooster);
        junkCleanerButton = findViewById(R.id.btn_junkCleaner);
        batterySaverButton = findViewById(R.id.btn_batterySaver);
        cpuCoolerButton = findViewById(R.id.btn_CPUCooler);
        oneTapButton = findViewById(R.id.onetapbutton);
        memoryArc = findViewById(R.id.arc_process);
        storageArc = findViewById(R.id.arc_store);


        // The memory button and the memory arc share this activity's onClick, which runs the quick
        // boost with BoostTask.
        memoryBoosterButton.setOnClickListener(this);
        memoryArc.setOnClickListener(this);

        // Called before the options menu is created, so the overflow menu shows in the action bar
        // even on devices with a hardware menu key.
        disablePermanentMenuKey();
        junkCleanerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("JUNK", MODE_PRIVATE);
                // A missing timestamp defaults to 0, which makes the period huge and opens
                // CleanerActivity; a junk clean under five minutes ago shows only CacheAnimation.
                long date = prefs.getLong("junk_last", 0);
                long period = System.currentTimeMillis() - date;
                if (period <= 5 * 60 * 1000L && period <= 120 * 60 * 1000L) {
                    Intent intent = new Intent(getApplicationContext(), CacheAnimation.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                } else {
                    Intent intent = new Intent(MainActivity.this, CleanerActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });

        batterySaverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BatterySaver.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });

        cpuCoolerButton.setOnClickListener(new View.OnClickListener() {
            // ActivityOptions.makeCustomAnimation needs API 16, hence the target annotation; the
            // bundle applies the same slide animations the other buttons set with
            // overridePendingTransition.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, RunningBackgroundActivity.class);
                Bundle animationOptions = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.left_to_right, R.anim.right_to_left).toBundle();
                startActivity(intent, animationOptions);
            }
        });


        oneTapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The helper is called in every case. Below Marshmallow boost runs whatever it
                // returns; from Marshmallow on, boost runs only when it returns true.
                boolean hasPermission = StoragePermissionHelper.ensureStoragePermission(MainActivity.this);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    boost();
                } else {
                    if (hasPermission)
                        boost();
                }
            }
        });

        // Read before updateStats, which divides by totalMemory; commit writes the preference
        // synchronously before continuing.
        totalMemory = readTotalMemory();
        prefs = getSharedPreferences("BOOST", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("totalMemory", totalMemory);
        editor.commit();

        // Fills memoryPercent and storagePercent, which animateProgress then counts both arcs up
        // to. handler is created here, before onResume posts refreshTask to it.
        updateStats();
        handler = new Handler();
        animateProgress(memoryPercent, storagePercent);
        //Notification Sheet
        notificationIntent = new Intent(getApplicationContext(), NotificationRecevier.class);
        // FLAG_NO_CREATE returns null when no matching broadcast PendingIntent exists, so a
        // non-null result means the daily alarm was set earlier and is left alone.
        notificationPending = (PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_NO_CREATE) != null);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Flags 0 creates or reuses the same PendingIntent, so later cancel calls match the alarm
        // set here.
        alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, 0);
        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        // Notifications default to on when the setting was never saved; the first alarm fires at
        // once and then every day.
        boolean notification = prefs.getBoolean("notification", true);
        if (notification && !notificationPending) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
        }

    }

    private void disablePermanentMenuKey() {
        try {
            // Reflection clears ViewConfiguration's private sHasPermanentMenuKey flag; any
            // failure, such as the field not existing on a platform version, is only logged.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_settings1) {

            startActivity(new Intent(this, SettingsActivity.class));

        }
        if (id == R.id.review_app) {

            // The market: scheme opens this app's store page. When no app handles it, the
            // exception is swallowed and nothing happens, but the item still counts as handled.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {

            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void boost() {
        // Junk is not cleaned again if it was cleaned within the last five minutes
        SharedPreferences preferences = getSharedPreferences("JUNK", Context.MODE_PRIVATE);
        long date = preferences.getLong("junk_last", 0);
        long time = System.currentTimeMillis() - date;
        if (time <= 5 * 60 * 1000L && time <= 120 * 60 * 1000L) {
            junkRecent = true;
        } else {
            junkRecent = false;
        }

        // Returns true only when runCleanupIfDue actually freed caches and killed processes, which
        // also sets availMemBefore, processesKilled and cacheFreed for the figures below.
        if (runCleanupIfDue()) {

            // Cancel the pending notification alarm while boosting
            alarmManager.cancel(alarmIntent);

            // Stays 0 when junk was cleaned recently or the service is not bound, which shows as
            // "0 B".
            int size = 0;
            if (cleanerService != null && !junkRecent) {
                // The size is read before cleanJunk so the result screen shows what was removed.
                size = (int) cleanerService.getJunkSize();
                cleanerService.cleanJunk();
            }

            // Refreshes the readings and the arcs after the clean so the dashboard shows the new
            // usage.
            updateStats();
            animateProgress(memoryPercent, storagePercent);

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);

            availMemAfter = memInfo.availMem;
            // Memory can drop between readings as other processes start; ramFreed is then reported
            // as 0 rather than negative.
            if (availMemAfter > availMemBefore) {
                ramFreed = (int) (availMemAfter - availMemBefore);
            } else {
                ramFreed = 0;
            }

            // Reinstate the cancelled alarm
            SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
            if (prefs.getBoolean("notification", true)) {
                // The first firing is set one day from now instead of immediately, so no usage
                // notification follows right after the boost.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
            }

            // Every extra except the process count is a size string with no decimals, read by
            // OneTapBoost under the boost_ keys.
            Intent intent = new Intent(MainActivity.this, OneTapBoost.class);
            intent.putExtra("boost_processkilled", processesKilled);
            intent.putExtra("boost_ramFreed", MainActivity.formatSize(ramFreed, 0));
            intent.putExtra("boost_cacheFreed", MainActivity.formatSize(cacheFreed, 0));
            intent.putExtra("boost_junk", MainActivity.formatSize(size, 0));
            startActivity(intent);
            MainActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        } else if (cleanerService != null && !junkRecent) {

            // Cleanup ran within the last ten minutes but junk cleaning did not. Only junk is
            // cleaned here, and the process, RAM and cache extras repeat the values the fields
            // hold from the last cleaning run.
            int junksize = (int) cleanerService.getJunkSize();
            cleanerService.cleanJunk();

            Intent intent = new Intent(MainActivity.this, OneTapBoost.class);
            intent.putExtra("boost_processkilled", processesKilled);
            intent.putExtra("boost_ramFreed", MainActivity.formatSize(ramFreed, 0));
            intent.putExtra("boost_cacheFreed", MainActivity.formatSize(cacheFreed, 0));
            intent.putExtra("boost_junk", MainActivity.formatSize(junksize, 0));
            startActivity(intent);
            MainActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        } else {

            // Both cleanups ran recently or the service is not bound yet, so only the
            // OneTapAnimation screen is shown.
            startActivity(new Intent(MainActivity.this, OneTapAnimation.class));
            MainActivity.this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the only one handled. A grant runs boost; a denial or an empty
            // result from an interrupted request shows the storage rationale.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boost();
                } else {
                    Toast.makeText(MainActivity.this, R.string.rationale_storage, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A zero delay runs refreshTask on the next loop, and it then reposts itself every five
        // seconds; onPause removes it so no refresh runs while the activity is hidden.
        handler.postDelayed(refreshTask, 0);

    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(refreshTask);
    }

    // Fires whenever MainActivity gets closed
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(refreshTask);
        // Unbind from the cleaner service
        getApplication().unbindService(cleanerConnection);
        // Stops the usage-check service in case an alarm started it and it is still running.
        Intent notificationIntent = new Intent(this.getApplicationContext(), Notificatio.class);
        getApplication().stopService(notificationIntent);
    }

    private void updateStats() {

        // RAM BLOCK
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        // The used percentage is (total − available) / total. Example: 4 GB total with 1 GB
        // available gives 75. A total of 0 makes the quotient NaN, which casts to 0.
        long availableRam = memInfo.availMem;
        float totalRam = totalMemory;
        int newPercent = (int) ((double) (totalRam - availableRam) / totalRam * 100.0);
        // A zero result leaves the texts and memoryPercent at their previous values.
        if (newPercent != 0) {
            freeRamText = formatSize(availableRam, 0);
            totalRamText = formatSize(totalMemory, 0);
            usedRamText = formatSize(totalMemory - availableRam, 0);
            memoryText.setText(usedRamText + "/" + totalRamText);
            memoryPercent = newPercent;
        }


        // STORAGE BLOCK
        CpuTimes externalStorage = getExternalStorageStats();
        CpuTimes internalStorage = getInternalStorageStats(this);
        // With removable storage mounted, the arc shows used space of both volumes together;
        // otherwise it shows only the data partition. Example: 32 GB total with 8 GB free gives 24
        // GB used and 75%.
        if (externalStorage != null) {
            long available = externalStorage.availableBytes + internalStorage.availableBytes;
            long total = externalStorage.totalBytes + internalStorage.totalBytes;
            long usedStorage = total - available;
            int usedStoragePercent = (int) ((double) usedStorage / total * 100);

            storagePercent = usedStoragePercent;
            storageText.setText(formatSize(usedStorage, 0) + "/" + formatSize(total, 0));

        } else {

        long available = internalStorage.availableBytes;
        long total = internalStorage.totalBytes;
        long usedStorage = total - available;
        int usedStoragePercent = (int) ((double) usedStorage / total * 100);

        storagePercent = usedStoragePercent;
        storageText.setText(formatSize(usedStorage, 0) + "/" + formatSize(total, 0));


        }

    }


    /**
     * Jumps both arcs to 0, then counts each up by 1 every 20 ms after a 50 ms delay until it
     * reaches its target. Example: 75% takes about 1.5 s. A count still running is cancelled
     * first.
     */
    public void animateProgress(final int memoryPercent, final int storagePercent) {

        final String memoryPercentTitle = memoryPercent + "%";
        storageArc.setProgress(storagePercent);
        memoryArc.setProgress(memoryPercent);
        // Cancelling first stops an earlier count from running against the new one on the same
        // arc.
        if (memoryTimer != null) memoryTimer.cancel();
        if (storageTimer != null) storageTimer.cancel();
        memoryTimer = new Timer();

        storageTimer = new Timer();
        // Both arcs restart from 0, so the count-up is visible each time.
        memoryArc.setProgress(0);
        storageArc.setProgress(0);

        // Timer tasks run on a background thread, so each tick posts the view change to the UI
        // thread; the final parameters, not the fields, give the target.
        memoryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the target is reached the timer cancels itself from inside its own
                        // task; a target of 0 stops at the first tick.
                        if (memoryArc.getProgress() >= memoryPercent) {
                            memoryTimer.cancel();

                        } else {

                            memoryArc.setProgress(memoryArc.getProgress() + 1);

                        }
                    }
                });
            }
        }, 50, 20);


        storageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (storageArc.getProgress() >= storagePercent) {
                            storageTimer.cancel();

                        } else {
                            storageArc.setProgress((storageArc.getProgress() + 1));
                        }
                    }
                });
            }
        }, 50, 20);

    }


    public long readTotalMemory() {

        // The leading "tag" word makes the split put the MemTotal number at index 2: "tag
        // MemTotal: 3891480 kB MemFree: ..." splits into tag, MemTotal:, 3891480, kB and so on.
        String str = "tag";

        long memTotal = 0;

        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            for (int i = 0; i < 2; i++) {
                str += " " + br.readLine();
            }
            String[] array = str.split("\\s+");
            // The kB figure is multiplied by 1024 on return to give bytes; an IOException leaves
            // it at 0, so the method returns 0.
            memTotal = Integer.valueOf(array[2]).intValue();
            br.close();
        } catch (IOException e) {
            e.printStackTrace();}
        return memTotal * 1024;

        }
    /**
     * Does the heavy cleaning at most once per ten minutes, stamping the time under "date_last" in
     * the CACHE preferences before it starts. When it cleans, it fills availMemBefore,
     * processesKilled and cacheFreed and returns true. Otherwise it only sets recentlyCleaned and
     * returns false, leaving those fields as they were.
     */
    public boolean runCleanupIfDue() {
        boolean boosted = false;
        PackageManager pm = this.getPackageManager();

        SharedPreferences prefs = this.getSharedPreferences("CACHE", MODE_PRIVATE);
        long date = prefs.getLong("date_last", 0);
        long time = System.currentTimeMillis() - date;
        // A timestamp of 0 from a never-run state makes time far larger than ten minutes, so the
        // first call always cleans; a clock set back gives a negative time, which counts as
        // recent.
        if (time <= 10 * 60 * 1000L && time <= 120 * 60 * 1000L) {
            recentlyCleaned = true;
        } else {
            date = System.currentTimeMillis();
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("date_last", date);
            ed.commit();

            // Estimate the freed cache size from the seconds since the last run, capped at one day
            int seconds = (int) ((time <= AlarmManager.INTERVAL_DAY ? time : AlarmManager.INTERVAL_DAY) / 1000L);
            // In this branch time exceeds ten minutes, so seconds is at least 600 and factor at
            // least 1. Example: a last run an hour ago gives seconds 3600 and factor 10, so
            // seconds becomes 36000. A first run is capped at 86400 s, giving factor 240 and
            // seconds 20736000.
            int factor = seconds / 360;
            Random rand = new Random();
            if (factor > 0) {
                seconds *= factor;
            }
            // nextInt(n) returns 0 to n−1, so the estimate runs from seconds to 15 × seconds
            // inclusive: 36000 to 540000 in the one-hour example.
            int estimatedCacheFreed = rand.nextInt(seconds * 15 - seconds + 1) + seconds;

            // Invoke PackageManager's freeStorage reflectively to free the apps' caches
            // freeStorage(long, IntentSender) deletes cache files until the size asked for is free,
            // so the largest size frees them all. Any call failure, such as a missing
            // CLEAR_APP_CACHE grant, is only logged.
            Method[] methods = pm.getClass().getMethods();
            // Every public two-parameter method named freeStorage is invoked, so each matching
            // overload gets the call.
            for (Method method : methods) {
                if (method.getName().equals("freeStorage") && method.getParameterTypes().length == 2) {
                    try {
                        method.invoke(pm, Long.MAX_VALUE, null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // Sampled after the cache call but before the kills; boost and BoostTask compare a
            // later reading with it.
            availMemBefore = memInfo.availMem;

            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            int procTotal = procInfos.size();

            for (int i = 0; i < procInfos.size(); i++) {

                ActivityManager.RunningAppProcessInfo appProcess = procInfos.get(i);
                String procName = appProcess.processName;
                // This app's own process and the listed core system processes are left alone;
                // every other name is passed to killBackgroundProcesses three times.
                if (!procName.equals("com.gartebex.booster") && !procName.equals("android") && !procName.equals("com.android.bluetooth") && !procName.equals("android.process.acore") && !procName.equals("system") && !procName.equals("com.android.phone") && !procName.equals("com.android.systemui") && !procName.equals("com.android.launcher")) {
                    for (int j = 0; j < 3; j++) {
                        activityManager.killBackgroundProcesses(procName);
                    }
                }

            }

            procInfos = activityManager.getRunningAppProcesses();
            // The difference of the two listings, not a count of confirmed kills.
            processesKilled = procTotal - procInfos.size();
            cacheFreed = estimatedCacheFreed;

            boosted = true;
            // Cleared so the next BoostTask reports a fresh clean.
            recentlyCleaned = false;

        }
        return boosted;
        }
    /**
     * Fills cleanerService when the bind from onCreate completes; the cast expects the binder
     * returned by CleanerService.
     */
    private ServiceConnection cleanerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CleanerService.CleanerBinder binder = (CleanerService.CleanerBinder) service;
            cleanerService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cleanerService = null;
        }
    };
    /**
     * Reads fresh usage into the labels and fields without animating the arcs, then reposts itself
     * five seconds later until onPause or onDestroy removes it.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateStats();
            handler.postDelayed(refreshTask, 5000);
        }
    };

    @Override
    public void onClick(View view) {
        // Quick boost: the notification alarm is cancelled for the cleanup and re-armed to start a
        // day later. runCleanupIfDue runs on the UI thread before BoostTask starts.
        alarmManager.cancel(alarmIntent);
        runCleanupIfDue();
        BoostTask task = new BoostTask();
        task.execute();

         SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        if (prefs.getBoolean("notification", true)) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
        }

    }

    /**
     * doInBackground does no work, so the dialog shows only until onPostExecute runs on the UI
     * thread, which measures memory again and opens BoostActivity with the results.
     */
    private class BoostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            updateStats();
            animateProgress(memoryPercent, storagePercent);
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            // availMemBefore holds the reading from the latest runCleanupIfDue run that cleaned,
            // so when this boost skipped cleaning the difference reaches back to that run.
            availMemAfter = memInfo.availMem;
            if (availMemAfter > availMemBefore) {
                ramFreed = (int) (availMemAfter - availMemBefore);
            } else {
                ramFreed = 0;
            }

            Intent intent = new Intent(MainActivity.this, BoostActivity.class);
            intent.putExtra("processkilled", processesKilled);
            intent.putExtra("ramFreed", formatSize(ramFreed, 0));
            intent.putExtra("cacheFreed", formatSize(cacheFreed, 0));
            intent.putExtra("boost", memoryPercent);
            // "time" is true when cleanup was skipped as too recent.
            intent.putExtra("time", recentlyCleaned);
            intent.putExtra("ram_free", freeRamText);
            intent.putExtra("ram_used", usedRamText);
            intent.putExtra("ram_total", totalRamText);
            startActivity(intent);
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

        }
    }

}
