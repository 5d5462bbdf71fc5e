/*
 * Robolectric test of the CPU cooler flow. It starts real sleep processes named after packages it
 * installs, lists them in RunningBackgroundActivity and kills the ticked ones. It then checks that
 * AnimationClass samples CPU use without blocking the UI thread. Each started process is kept in
 * running and destroyed after the test.
 */
package com.gartebex.booster;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartebex.booster.cpucooler.AnimationClass;
import com.gartebex.booster.cpucooler.RunningBackgroundActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = KillingActivityManager.class)
public class CpuCoolerTest {

    private final List<java.lang.Process> running = new ArrayList<>();

    /** Starts a real process whose first argument is the package name, as an app's process has. */
    private void startApp(Context context, String packageName, String label) throws Exception {
        // exec -a replaces argument zero of sleep with the package name. Sleeping 60 s outlasts
        // the test, and stopApps ends the processes.
        running.add(new ProcessBuilder("bash", "-c", "exec -a " + packageName + " sleep 60").start());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installing the package gives the list its label, such as Busy.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @After
    public void stopApps() {
        for (java.lang.Process process : running) {
            process.destroy();
        }
    }

    @Test
    public void coolerKillsTheTickedAppsAndShowsCpuUse() throws Exception {
        MainActivity home = (MainActivity) StartApp.launch();
        startApp(home, "com.example.keep", "Keep");
        startApp(home, "com.example.busy", "Busy");
        startApp(home, "com.example.game", "Game");
        ActivityManager activityManager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(BoostTest.process("com.example.keep"),
                BoostTest.process("com.example.busy"), BoostTest.process("com.example.game")));
        // A real wait so the started processes are running before the cooler reads them.
        Thread.sleep(300);

        home.findViewById(R.id.btn_CPUCooler).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        RunningBackgroundActivity cooler = Robolectric.buildActivity(RunningBackgroundActivity.class, opened).setup().get();
        RecyclerView list = cooler.findViewById(R.id.recyclerViewList);
        assertEquals(3, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder ticked = null;
        int game = -1;
        // Rows are matched by label rather than position. Busy stays ticked, the other two are
        // unticked, and Game's position is kept.
        for (int i = 0; i < 3; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            String name = ((TextView) row.itemView.findViewById(R.id.pAppName)).getText().toString();
            if (name.equals("Busy")) {
                ticked = row;
            } else {
                ((CheckBox) row.itemView.findViewById(R.id.checkBox)).setChecked(false);
                game = name.equals("Game") ? i : game;
            }
        }
        // Game, scrolled back in on a ticked row's view and ticked again, is killed with Busy.
        list.getAdapter().bindViewHolder(ticked, game);
        ((CheckBox) ticked.itemView.findViewById(R.id.checkBox)).setChecked(true);

        cooler.findViewById(R.id.clearrunningapps).performClick();
        List<ActivityManager.RunningAppProcessInfo> left = activityManager.getRunningAppProcesses();
        // Only the unticked Keep remains; Busy and Game were both killed.
        assertEquals(1, left.size());
        assertEquals("com.example.keep", left.get(0).processName);

        // Two seconds of looper time let the delayed start of AnimationClass run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent result = shadowOf(cooler).getNextStartedActivity();
        assertEquals(AnimationClass.class.getName(), result.getComponent().getClassName());
        AnimationClass cooled = Robolectric.buildActivity(AnimationClass.class, result).setup().get();
        // The CPU is sampled off the UI thread, which each second's update leaves free.
        long started = System.nanoTime();
        // One second of looper time runs the per-second update. It must finish in under 0.3 s of
        // wall time, which fails if sampling blocks the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(System.nanoTime() - started < 300000000L);
        // Real time for the background sample to finish and post its text, which the idle then
        // runs.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        String cpu = ((TextView) cooled.findViewById(R.id.cpuCooledText)).getText().toString();
        // The number must have exactly two decimals, with a point or a comma depending on locale.
        assertTrue(cpu, cpu.matches("CPU use: \\d+[.,]\\d\\d"));
    }
}
