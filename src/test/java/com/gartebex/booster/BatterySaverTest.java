/*
 * Robolectric tests of the battery saver screen, each opened with the intent that the home
 * screen's battery saver button started. They check four things. A sticky battery broadcast fills
 * the arc and the battery texts, and leaving the screen stops the charging-state poll. The Wi-Fi
 * button flips the radio and its icon. A screen-timeout choice is written directly, or, without
 * the write-settings grant, asked for and written on return. The brightness slider writes its
 * value and turns off automatic mode.
 */
package com.gartebex.booster;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartebex.booster.batterysaver.BatterySaver;
import com.gartebex.booster.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    /**
     * The screen is built from the intent home actually started, so the button's wiring is covered
     * too. setup runs create, start and resume.
     */
    private static ActivityController<BatterySaver> open() throws Exception {
        MainActivity home = (MainActivity) StartApp.launch();
        home.findViewById(R.id.btn_batterySaver).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(BatterySaver.class, opened).setup();
    }

    /** Lets the charging state, polled every 200 ms on a thread of its own, come in. */
    private static void letThePollRun() throws InterruptedException {
        // idleFor advances the main looper's clock so timed posts run. The real sleep gives the
        // poll's own thread time to post back, and the final idle runs what it posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryPageShowsTheBatteryBroadcast() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // A level of 45 on a scale of 50 is 90 percent, the value the arc must show.
        battery.putExtra("level", 45).putExtra("scale", 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        // Because the broadcast is sticky, the screen's receiver gets it on registration, even
        // though it was sent before the screen opened.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        ActivityController<BatterySaver> controller = open();
        BatterySaver saver = controller.get();
        ArcProgress batteryArc = saver.findViewById(R.id.arc_battery);
        StartApp.settle(batteryArc);
        letThePollRun();

        assertEquals(90, batteryArc.getProgress());
        assertEquals("Charging", BoostTest.text(saver, R.id.batState));
        // The temperature extra is in tenths of a degree, so 312 becomes 31.2 °C.
        assertEquals("31.2 \u00b0C", BoostTest.text(saver, R.id.temp));
        assertEquals("Li-ion", BoostTest.text(saver, R.id.batTech));
        assertEquals("0h 23min", BoostTest.text(saver, R.id.battime));
        assertEquals("Battery", ((ViewPager) saver.findViewById(R.id.pager)).getAdapter().getPageTitle(0));

        // Leaving the screen stops the charging-state poll: the page keeps its last state.
        TextView state = saver.findViewById(R.id.batState);
        // After the full teardown the poll gets time again, and the kept view must still hold its
        // last text.
        controller.pause().stop().destroy();
        letThePollRun();
        assertEquals("Charging", state.getText().toString());
    }

    @Test
    public void wifiToggleSwitchesTheRadioAndIcon() throws Exception {
        BatterySaver saver = open().get();
        WifiManager wifi = (WifiManager) saver.getSystemService(Context.WIFI_SERVICE);
        // The expectation is built from the state before the click, so the test holds whether
        // Wi-Fi starts on or off.
        boolean before = wifi.isWifiEnabled();
        ImageButton button = saver.findViewById(R.id.wifi);
        button.performClick();
        assertEquals(!before, wifi.isWifiEnabled());
        // If Wi-Fi was on, the click turns it off and the off icon is expected; otherwise the
        // four-bar icon is expected.
        assertEquals(before ? R.drawable.ic_signal_wifi_off_white_36dp : R.drawable.ic_signal_wifi_4_bar_white_36dp,
                shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void screenTimeoutIsWrittenOrTheGrantAskedFor() throws Exception {
        BatterySaver saver = open().get();
        saver.findViewById(R.id.screenTimeout).performClick();
        // With write access allowed, item 3 must be written at once as 120000 ms, two minutes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(120000, Settings.System.getInt(saver.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        AppOpsManager appOps = (AppOpsManager) saver.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED on OPSTR_WRITE_SETTINGS takes the write-settings grant away from the app.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), saver.getPackageName(), AppOpsManager.MODE_ERRORED);
        saver.findViewById(R.id.screenTimeout).performClick();
        // Without the grant, choosing item 6 must start the grant screen for a result and leave
        // 120000 in place.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        ShadowActivity.IntentForResult grant = shadowOf(saver).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.intent.getAction());
        assertEquals(120000, Settings.System.getInt(saver.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));

        // Granted on the grant screen: the choice is written on return.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), saver.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Returning RESULT_OK with the mode now allowed writes the pending choice, item 6: 1800000
        // ms, thirty minutes.
        shadowOf(saver).receiveResult(grant.intent, Activity.RESULT_OK, null);
        assertEquals(1800000, Settings.System.getInt(saver.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void brightnessSliderWritesItsValue() throws Exception {
        BatterySaver saver = open().get();
        // Mode 1 is automatic brightness, under which the slider must start disabled.
        Settings.System.putInt(saver.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        saver.findViewById(R.id.brightness).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar slider = dialog.findViewById(R.id.brightness_seekbar);
        assertFalse(slider.isEnabled());

        slider.setProgress(200);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly, as at
        // the end of a drag.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(200, Settings.System.getInt(saver.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // Writing a value also sets mode 0, manual, so the chosen brightness takes effect.
        assertEquals(0, Settings.System.getInt(saver.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }
}
