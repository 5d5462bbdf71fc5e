/*
 * Follows the junk cleaner from the home tile: it creates files under Android/data, opens
 * CleanerActivity, checks the junk total, cleans, and then checks which files remain. Cleaning
 * stores a "junk_last" time in the "JUNK" preferences, which makes the tile open CacheAnimation
 * directly on the next tap.
 */
package com.gartebex.booster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gartebex.booster.junkcleaner.activity.CacheAnimation;
import com.gartebex.booster.junkcleaner.activity.CleanerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    @Test
    public void cleanerShowsAndCleansTheCachesOfApps() throws Exception {
        // Only files under an app's cache directory count as junk: 1000 + 1048 = 2048 bytes, shown
        // as 2.0 KB, while the 4096-byte file under files/ is left out.
        File mail = BoostTest.makeFile("Android/data/com.example.mail/cache/a/mail.tmp", 1000);
        File game = BoostTest.makeFile("Android/data/com.example.game/cache/game.tmp", 1048);
        File kept = BoostTest.makeFile("Android/data/com.example.game/files/save.dat", 4096);
        MainActivity home = (MainActivity) StartApp.launch();

        home.findViewById(R.id.btn_junkCleaner).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CleanerActivity.class.getName(), opened.getComponent().getClassName());
        Activity cleaner = Robolectric.buildActivity(CleanerActivity.class, opened).setup().get();
        assertEquals("Junk found: 2.0 KB", ((TextView) cleaner.findViewById(R.id.junkSize)).getText().toString());

        cleaner.findViewById(R.id.cleanButton).performClick();
        assertFalse(mail.exists());
        assertFalse(game.exists());
        assertTrue(kept.exists());
        // With a default of 0, a positive value shows that cleaning recorded when it ran.
        assertTrue(home.getSharedPreferences("JUNK", Context.MODE_PRIVATE).getLong("junk_last", 0) > 0);
        // After cleaning, the cleaner moves on to CacheAnimation.
        assertEquals(CacheAnimation.class.getName(), shadowOf(cleaner).getNextStartedActivity().getComponent().getClassName());

        // Within five minutes the tile goes straight to CacheAnimation.
        home.findViewById(R.id.btn_junkCleaner).performClick();
        // The junk_last value written a moment earlier puts this tap inside that window.
        assertEquals(CacheAnimation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
