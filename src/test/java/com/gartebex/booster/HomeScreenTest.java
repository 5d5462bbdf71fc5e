/*
 * Checks the home screen's RAM and storage readings against faked memory and disk figures, and
 * checks MainActivity.formatSize. totalMemory reads the real machine's MemTotal, and
 * setAvailableMemory sets the emulated ActivityManager's available memory as a share of that
 * total. Other tests reuse both helpers to set RAM use before launch.
 */
package com.gartebex.booster;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.gartebex.booster.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.FileReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** MemTotal of /proc/meminfo in bytes: the total that the app reads there too. */
    static long totalMemory() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
        // The first line of /proc/meminfo is MemTotal in kB. Stripping every non-digit leaves only
        // the number, for example "MemTotal: 16384000 kB" gives 16384000, and multiplying by 1024
        // turns it into bytes.
        long total = Long.parseLong(reader.readLine().replaceAll("\\D", "")) * 1024;
        reader.close();
        return total;
    }

    /** Sets the memory info that ActivityManager reports, its available RAM a share of the total. */
    static void setAvailableMemory(double share) throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // For example, a share of 0.255 with a total of 1000 bytes gives an availMem of 255.
        memoryInfo.availMem = (long) (totalMemory() * share);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
    }

    @Test
    public void homeScreenShowsRamAndStorage() throws Exception {
        // 25.5% available means 74.5% is in use, which the memory arc is expected to show as 74.
        setAvailableMemory(0.255);
        // 1 GiB data partition (4 KiB blocks) with a quarter available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 65536, 65536);

        MainActivity home = (MainActivity) StartApp.launch();
        ArcProgress memoryArc = home.findViewById(R.id.arc_process);
        ArcProgress storageArc = home.findViewById(R.id.arc_store);
        // The arcs count up on timers, so the test waits for them to stop before reading their
        // progress.
        StartApp.settle(memoryArc, storageArc);

        long total = totalMemory();
        // Repeats setAvailableMemory's arithmetic so the expected label uses the same truncated
        // byte count.
        long available = (long) (total * 0.255);
        assertEquals(MainActivity.formatSize(total - available, 0) + "/" + MainActivity.formatSize(total, 0),
                ((TextView) home.findViewById(R.id.capacity1)).getText().toString());
        assertEquals(74, memoryArc.getProgress());
        // 262144 - 65536 = 196608 blocks in use, times 4 KiB, is 768 MiB of a 1 GiB partition,
        // which is 75%.
        assertEquals("768 MB/1.00 GB", ((TextView) home.findViewById(R.id.capacity)).getText().toString());
        assertEquals(75, storageArc.getProgress());

        AlarmManager alarmManager = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // Launching the home screen also schedules the daily alarm.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void formatSizeUsesBinaryUnits() {
        assertEquals("1023 B", MainActivity.formatSize(1023, 1));
        // 1536 bytes is 1.5 KiB, which rounds to 2 with no decimals.
        assertEquals("2 KB", MainActivity.formatSize(1536, 0));
        assertEquals("1.5 KB", MainActivity.formatSize(1536, 1));
        assertEquals("300 MB", MainActivity.formatSize(300L * 1048576, 0));
        // Gigabytes appear with two decimals here even though 0 is passed.
        assertEquals("3.00 GB", MainActivity.formatSize(3L * 1073741824, 0));
    }
}
