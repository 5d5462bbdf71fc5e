package com.gartebex.booster.junkcleaner.model;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound service that measures and deletes junk: the files in this app's cache folder and in the
 * cache folders that apps keep on external storage (Android/data/<package>/cache).
 */
public class CleanerService extends Service {

    private final IBinder binder = new CleanerBinder();

    public class CleanerBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Bytes of all files in the junk folders.
     */
    public long getJunkSize() {
        long size = 0;
        for (File folder : getJunkFolders()) {
            size += sweep(folder, false);
        }
        return size;
    }

    /**
     * Deletes what getJunkSize counts and stores the time under "JUNK", "junk_last", which
     * MainActivity reads to skip a second clean within five minutes.
     */
    public void cleanJunk() {
        for (File folder : getJunkFolders()) {
            sweep(folder, true);
        }
        SharedPreferences.Editor editor = getSharedPreferences("JUNK", MODE_PRIVATE).edit();
        editor.putLong("junk_last", System.currentTimeMillis());
        editor.commit();
    }

    private List<File> getJunkFolders() {
        List<File> folders = new ArrayList<File>();
        folders.add(getCacheDir());
        File[] packages = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
        if (packages != null) {
            for (File packageFolder : packages) {
                folders.add(new File(packageFolder, "cache"));
            }
        }
        return folders;
    }

    /**
     * Returns the bytes of the files under folder, deleting them and their subfolders when delete
     * is true. The folder itself stays.
     */
    private long sweep(File folder, boolean delete) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? sweep(file, delete) : file.length();
                if (delete) {
                    file.delete();
                }
            }
        }
        return size;
    }
}
