package com.gartebex.booster;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.gartebex.booster.circleprogress.ArcProgress;
import com.gartebex.booster.junkcleaner.model.CleanerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays the phone. This does the device's part (the CleanerService binding
 * that Robolectric would otherwise hand a null binder, and in the start this machine's memory and
 * disk figures), starts the manifest's launcher activity and prints what the home screen shows. Run it with: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Binds CleanerService as a phone would and starts the launcher activity. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CleanerService service = Robolectric.buildService(CleanerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CleanerService.class), service.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /** Runs the main looper until the arcs, which timers count up, have kept still for 500 ms. */
    public static void settle(ArcProgress... arcs) throws InterruptedException {
        String last = "";
        for (int still = 0; still < 25; still++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder now = new StringBuilder();
            for (ArcProgress arc : arcs) {
                now.append(arc.getProgress()).append(' ');
            }
            if (!now.toString().equals(last)) {
                last = now.toString();
                still = 0;
            }
        }
    }

    @Test
    public void start() throws Exception {
        // The device's part: the phone reports this machine's available memory and disk.
        Scanner meminfo = new Scanner(new File("/proc/meminfo"));
        while (!meminfo.next().equals("MemAvailable:")) {
        }
        HomeScreenTest.setAvailableMemory(meminfo.nextLong() * 1024.0 / HomeScreenTest.totalMemory());
        meminfo.close();
        File disk = new File(".");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (disk.getTotalSpace() / 4096),
                (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
        Activity home = launch();
        ArcProgress memoryArc = home.findViewById(R.id.arc_process);
        ArcProgress storageArc = home.findViewById(R.id.arc_store);
        settle(memoryArc, storageArc);
        System.out.println("RAM: " + ((TextView) home.findViewById(R.id.capacity1)).getText() + " (" + memoryArc.getProgress() + "%)");
        System.out.println("Storage: " + ((TextView) home.findViewById(R.id.capacity)).getText() + " (" + storageArc.getProgress() + "%)");
    }
}
