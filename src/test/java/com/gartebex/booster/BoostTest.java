/*
 * Robolectric tests of the memory boost and the one-tap boost. They use
 * CacheFreeingPackageManager, which records the size asked of freeStorage, and
 * KillingActivityManager. The memory test clicks the boost button and raises available memory by
 * 300 MB before the posted work runs. It then checks the BoostActivity result, the cache request
 * and the home arc, and checks that a second boost within ten minutes reports a recent boost. The
 * one-tap tests cover a granted storage permission, where junk is deleted and reported, and a
 * refused one, which must show the rationale toast.
 */
package com.gartebex.booster;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.gartebex.booster.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {KillingActivityManager.class, CacheFreeingPackageManager.class})
public class BoostTest {

    // The pid comes from the name's hash masked to 16 bits, so it is non-negative and the same for
    // the same name.
    static ActivityManager.RunningAppProcessInfo process(String name) {
        return new ActivityManager.RunningAppProcessInfo(name, name.hashCode() & 0xffff, null);
    }

    /** Puts bytes into a file under external storage, making its folders. */
    static File makeFile(String path, int bytes) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // The paths used here all have folders, so getParentFile is non-null and mkdirs creates
        // the cache folders.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[bytes]);
        out.close();
        return file;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void memoryBoostKillsProcessesAndReportsRamFreed() throws Exception {
        HomeScreenTest.setAvailableMemory(0.2);
        MainActivity home = (MainActivity) StartApp.launch();
        ActivityManager activityManager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        // Four processes are listed, and the result must report two killed.
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(Arrays.asList(
                process("com.gartebex.booster"), process("com.android.systemui"),
                process("com.example.mail"), process("com.example.game")));
        shadowOf(activityManager).setProcesses(processes);

        home.findViewById(R.id.btn_MemoryBooster).performClick();
        // Available memory is set as a share of the total, so adding 300 * 1048576 bytes over the
        // total raises it by exactly 300 MB. That is the RAM freed the result must show.
        HomeScreenTest.setAvailableMemory(0.2 + 300.0 * 1048576 / HomeScreenTest.totalMemory());
        // Idling runs the boost's posted work after the raise, so the freed figure is measured
        // against the new value.
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), result.getComponent().getClassName());
        // The default is true, so the assert also fails when the extra is missing.
        assertFalse(result.getBooleanExtra("time", true));
        Activity boost = Robolectric.buildActivity(BoostActivity.class, result).setup().get();
        // The cache figure is read back from the intent because the test does not fix it.
        assertEquals("Processes killed: 2\nRAM freed: 300 MB\nCache freed: " + result.getStringExtra("cacheFreed"),
                text(boost, R.id.boostResult));
        assertEquals(result.getIntExtra("boost", -1), ((ArcProgress) boost.findViewById(R.id.arc_boost)).getProgress());
        // The boost must request Long.MAX_VALUE bytes from freeStorage.
        assertEquals(Long.MAX_VALUE, CacheFreeingPackageManager.askedToFree);
        // The home arc counts to the new figure, not to the one of the start.
        ArcProgress memoryArc = home.findViewById(R.id.arc_process);
        StartApp.settle(memoryArc);
        assertEquals(result.getIntExtra("boost", -1), memoryArc.getProgress());

        // Within ten minutes a second boost kills nothing and says so.
        shadowOf(activityManager).setProcesses(Arrays.asList(process("com.gartebex.booster"), process("com.example.mail")));
        // The second boost is started from the arc rather than the button, so that path is covered
        // as well.
        home.findViewById(R.id.arc_process).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        result = shadowOf(home).getNextStartedActivity();
        assertTrue(result.getBooleanExtra("time", false));
        // With "time" true, nothing is killed and both listed processes remain.
        assertEquals(2, activityManager.getRunningAppProcesses().size());
        boost = Robolectric.buildActivity(BoostActivity.class, result).setup().get();
        assertEquals(boost.getString(R.string.boost_recent), text(boost, R.id.boostResult));
    }

    @Test
    public void oneTapBoostCleansJunkWhenStorageIsGranted() throws Exception {
        // 3072 bytes in an app's external cache folder, which CleanerService counts as junk and
        // which the result must report as 3 KB.
        File junk = makeFile("Android/data/com.example.mail/cache/mail.tmp", 3072);
        HomeScreenTest.setAvailableMemory(0.2);
        MainActivity home = (MainActivity) StartApp.launch();
        // The permission is granted before the tap, so ensureStoragePermission returns true and
        // cleaning runs instead of a request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityManager activityManager = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Arrays.asList(process("com.gartebex.booster"), process("com.example.mail")));

        home.findViewById(R.id.onetapbutton).performClick();

        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(OneTapBoost.class.getName(), result.getComponent().getClassName());
        // The junk is already gone by the time the result activity is started.
        assertFalse(junk.exists());
        Activity oneTap = Robolectric.buildActivity(OneTapBoost.class, result).setup().get();
        String done = text(oneTap, R.id.oneTapResult);
        // Only the start and end are fixed, because the cache figure between them varies.
        assertTrue(done, done.startsWith("Processes killed: 1\nRAM freed: 100 MB\n") && done.endsWith("Junk cleaned: 3 KB"));

        // Nothing is due right after: the phone is already optimised.
        home.findViewById(R.id.onetapbutton).performClick();
        assertEquals(OneTapAnimation.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneTapBoostAsksForStorageAndExplainsARefusal() throws Exception {
        // No permission is granted here, so the tap must ask for it.
        MainActivity home = (MainActivity) StartApp.launch();

        home.findViewById(R.id.onetapbutton).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Request code 1 is the one StoragePermissionHelper uses and MainActivity handles.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The refusal is fed back by hand, in the form the system dialog would return it.
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.rationale_storage), ShadowToast.getTextOfLatestToast());
    }
}
