package com.gartebex.booster;

import android.app.ApplicationPackageManager;
import android.content.IntentSender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The device's part of freeing the apps' caches: Robolectric's package manager takes freeStorage
 * and frees nothing; this one keeps the free size that it was asked for.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class CacheFreeingPackageManager extends ShadowApplicationPackageManager {

    static long askedToFree;

    @Implementation
    protected void freeStorage(long freeStorageSize, IntentSender pi) {
        askedToFree = freeStorageSize;
    }
}
