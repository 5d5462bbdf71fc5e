package com.gartebex.booster;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part of the process list: as on a phone, getRunningAppProcesses hands out a copy,
 * and killBackgroundProcesses takes the killed package's processes out of the list (set with
 * setProcesses), each giving 100 MB back to the available memory.
 */
@Implements(ActivityManager.class)
public class KillingActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        return processes == null ? null : new ArrayList<>(processes);
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        super.killBackgroundProcesses(packageName);
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        getMemoryInfo(memoryInfo);
        for (int i = processes.size() - 1; i >= 0; i--) {
            if (processes.get(i).processName.equals(packageName)) {
                processes.remove(i);
                memoryInfo.availMem += 100L << 20;
            }
        }
        setMemoryInfo(memoryInfo);
    }
}
