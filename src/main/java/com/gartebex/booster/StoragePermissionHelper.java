package com.gartebex.booster;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the storage permission that junk cleaning needs and asks for it when it is missing.
 */
public class StoragePermissionHelper {

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted. Otherwise it asks for it with request code 1,
     * which MainActivity.onRequestPermissionsResult handles, and returns false.
     */
    public static boolean ensureStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }
}
