/*
 * Stand-in for the outside library com.processes.running.info (not served; the served
 * com.jaredrummler:android-processes needs Android's cgroup layout and finds nothing outside a
 * phone). It lists the running app processes from /proc: an app process carries its package
 * name as the first argument of /proc/<pid>/cmdline.
 */
package com.processes.running.info;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RunningProcesses {

    private static final String PACKAGE_NAME = "[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+";

    /**
     * One entry (process name, pid) for each process whose first argument is a package name.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return processes;
        }
        for (File entry : entries) {
            if (!entry.getName().matches("\\d+")) {
                continue;
            }
            String name = readFirstArgument(new File(entry, "cmdline"));
            if (name != null && name.matches(PACKAGE_NAME)) {
                processes.add(new ActivityManager.RunningAppProcessInfo(name, Integer.parseInt(entry.getName()), null));
            }
        }
        return processes;
    }

    /**
     * The text before the first NUL of a cmdline file, or null when it can't be read (the
     * process has ended or isn't ours to read).
     */
    private static String readFirstArgument(File cmdline) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(cmdline));
            try {
                String line = reader.readLine();
                return line == null ? null : line.split("\u0000")[0];
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
