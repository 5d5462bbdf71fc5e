/*
 * Shows the battery's charge level, charging state, temperature, technology and an estimated
 * remaining time. When the view is created, two receivers subscribe to the sticky battery-changed
 * broadcast, and each unregisters itself on its first delivery. The level receiver counts the arc
 * up from zero to the percentage on a Timer and fills the time estimate from a per-SDK capacity
 * figure. The temperature receiver fills the temperature and technology texts. Separately, a loop
 * between pollChargingState and the main-looper handler checks the plug state on a worker thread
 * every 200 ms until onDestroyView clears the handler and cancels the timer.
 */
package com.gartebex.booster.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartebex.booster.R;
import com.gartebex.booster.circleprogress.ArcProgress;

import java.util.Timer;
import java.util.TimerTask;

public class BatterySaverFragment extends Fragment {

    boolean wasPlugged = true;
    TextView tempText, technologyText, timeText;
    TextView batteryStateText;
    ArcProgress arcProgress;
    private Timer timer;

    /**
     * Maps the SDK level to a fixed capacity figure for updateRemainingTime: levels up to Froyo
     * give 1200, SDK 17 gives 2300, and KitKat or later gives 2700.
     */
    public static int getCapacityForSdk() {

        int result = 2400;
        int sdkInt = Build.VERSION.SDK_INT;

        if (sdkInt <= Build.VERSION_CODES.FROYO) {

            result = 1200;

        } else if (Build.VERSION_CODES.GINGERBREAD <= sdkInt && sdkInt <= Build.VERSION_CODES.GINGERBREAD_MR1) {

            result = 1400;

        } else if (Build.VERSION_CODES.HONEYCOMB <= sdkInt && sdkInt <= Build.VERSION_CODES.HONEYCOMB_MR2) {

            result = 2400;

        } else if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= sdkInt && sdkInt <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

            result = 1800;

        } else if (Build.VERSION_CODES.JELLY_BEAN == sdkInt) {

            result = 2100;

        } else if (Build.VERSION_CODES.JELLY_BEAN_MR1 == sdkInt) {

            result = 2300;

        } else if (Build.VERSION_CODES.JELLY_BEAN_MR2 == sdkInt) {

            result = 2400;

        } else if (Build.VERSION_CODES.KITKAT <= sdkInt) {

            result = 2700;

        }
        return result;
    }

    public static boolean isPluggedIn(Context context) {

        // Registering a null receiver only returns the current sticky battery intent; nothing
        // stays registered, so nothing has to be unregistered. A null context throws
        // NullPointerException here, which pollChargingState catches.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Reports true when the status is charging or when the source is AC or USB. Any other plug
        // type counts only if the status says charging.
        boolean result = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {

            result = true;

        } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {

            result = true;
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment, container, false);

        arcProgress = rootView.findViewById(R.id.arc_battery);
        batteryStateText = rootView.findViewById(R.id.batState);
        tempText = rootView.findViewById(R.id.temp);
        technologyText = rootView.findViewById(R.id.batTech);
        timeText = rootView.findViewById(R.id.battime);

        registerLevelReceiver();
        // Starts a self-sustaining poll: every handler message schedules the next check, so the
        // state is refreshed about every 200 ms until onDestroyView stops it.
        pollChargingState(handler);
        registerTemperatureReceiver();

        return rootView;
    }

    private void registerTemperatureReceiver() {

        BroadcastReceiver temperatureReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregistering on the first delivery keeps this to a single reading. The sticky
                // intent is delivered right after registration, so the texts fill at once.
                context.unregisterReceiver(this);
                int temperatureLevel = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 315 becomes 31.5. A missing
                // extra gives 0.0.
                float temperature = temperatureLevel / 10.0f;
                tempText.setText(temperature + " \u00b0" + getResources().getString(R.string.battery_centigrade));
                technologyText.setText(technology);
            }
        };

        IntentFilter temperatureFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Needs an attached fragment, because getActivity() supplies the context. onCreateView
        // runs while attached.
        getActivity().registerReceiver(temperatureReceiver, temperatureFilter);
    }

    /**
     * Stops the charging-state poll and the arc's timer with the view that they update.
     */
    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // A null token removes every pending message and callback, including the 200 ms poll
        // runnable, so the loop stops.
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on the main looper. A message with what == 1 means plugged and any other value means
     * unplugged. Both branches schedule the next poll, which keeps the loop alive while the view
     * is there; a check still running when the view went away ends it.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (getView() == null) {

                return;
            }
            if (msg.what != 1) {

                pollChargingState(handler);
                wasPlugged = false;
                batteryStateText.setText(R.string.battery_discharging);

            } else {

                batteryStateText.setText(R.string.battery_charging);
                pollChargingState(handler);

                if (!wasPlugged) {

                    wasPlugged = true;
                }
            }
        }
    };

    private void registerLevelReceiver() {

        BroadcastReceiver levelReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                context.unregisterReceiver(this);
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int percentage = -1;

                // Missing extras default to -1 and a zero scale would divide by zero, so either
                // case leaves percentage at -1. For example, level 90 at scale 200 gives 45.
                if (rawLevel >= 0 && scale > 0) {

                    percentage = rawLevel * 100 / scale;
                }

                arcProgress.setProgress(percentage);
                // Kept in the field so onDestroyView can cancel it.
                timer = new Timer();

                // Resets the arc right after the real value is set, so the animation always counts
                // up from 0.
                arcProgress.setProgress(0);
                final int finalPercent = percentage;
                // After 50 ms, each 20 ms tick adds 1 on the UI thread until the progress reaches
                // finalPercent, then the timer cancels itself. 45 % takes about 45 ticks. With -1
                // the first tick cancels, because 0 >= -1.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        // Once the fragment is detached, getActivity() returns null. The resulting
                        // exception is swallowed, so that tick just does nothing.
                        try {

                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {

                                    if (arcProgress.getProgress() >= finalPercent) {

                                        timer.cancel();

                                    } else {

                                        arcProgress
                                                .setProgress(arcProgress.getProgress() + 1);
                                    }
                                }
                            });

                        } catch (Exception ex) {
                        }
                    }

                }, 50, 20);

                // If the status is missing it stays UNKNOWN, which makes updateRemainingTime use
                // the 950 drain rate instead of 700.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                updateRemainingTime(status, percentage);
            }
        };

        IntentFilter levelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(levelReceiver, levelFilter);
    }

    /**
     * Remaining units are capacity × (100 − percentage) / 100. Dividing by drainPerHour gives
     * hours, and the remainder scaled to 60 gives minutes. For example, capacity 2700 at 40 % gives
     * 1620; with a known status, 1620 / 700 = 2 h and 220 / 700 × 60 = 18 min.
     */
    public void updateRemainingTime(int status, int percentage) {

        Integer[] remainingTime = new Integer[2];

        int drainPerHour = 0;
        int capacity = getCapacityForSdk();

        // With an unknown status, the javadoc's 1620 gives 1620 / 950 = 1 h and 670 / 950 × 60 =
        // 42 min.
        if (status != BatteryManager.BATTERY_STATUS_UNKNOWN) {

            drainPerHour = 700;

        } else {

            drainPerHour = 950;
        }

        // An unreadable level arrives as -1 and counts as 101 % of capacity, so capacity 2700
        // gives 2727.
        int remaining = (int) (capacity * ((100 - percentage) / 100f));
        remainingTime[0] = remaining / drainPerHour;
        remainingTime[1] = (int) (((float) remaining % drainPerHour) / drainPerHour * 60);
        timeText.setText(remainingTime[0] + getResources().getString(R.string.battery_hours) + " " + remainingTime[1] + getResources().getString(R.string.battery_minutes));
    }

    /**
     * Posts one check after 200 ms on the handler's looper. The check then starts a thread that
     * sends message 1 (plugged) or 0 (unplugged), and handleMessage calls this method again.
     */
    public void pollChargingState(final Handler handler) {

        handler.postDelayed(new Runnable() {

            // Each call creates a new runnable, so this flag starts false for every check.
            boolean plugged = false;

            @Override
            public void run() {

                // Check the charging state in another thread
                new Thread() {
                    @Override
                    public void run() {

                        try {

                            // getActivity() is null once the fragment is detached, so isPluggedIn
                            // throws. The catch leaves plugged false and the check reports
                            // unplugged.
                            if (isPluggedIn(getActivity())) {

                                plugged = true;
                            }

                        } catch (NullPointerException nex) {

                        } finally {

                            // The message is sent even after the caught exception, so
                            // handleMessage always gets the chance to continue or end the loop.
                            if (plugged) {

                                handler.sendEmptyMessage(1);

                            } else {

                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }.start();
            }

        }, 200);
    }
}
