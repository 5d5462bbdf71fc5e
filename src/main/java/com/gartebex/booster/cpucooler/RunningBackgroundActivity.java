/*
 * Lists running apps other than this one and Google Play services, then kills the background
 * processes of those the user leaves ticked. onCreate first checks two preference files. If a
 * clear was recorded and the five-minute window from CACHE1 has not run out, it goes straight to
 * AnimationClass. Otherwise it loads the apps into processes and into a comma-joined name string,
 * and shows them through a ProcessAdapter that shares the processes list. The clear button records
 * the click, kills every package the adapter has not spared, then starts animateRemoveItem, which
 * removes rows and opens AnimationClass once none are left.
 */
package com.gartebex.booster.cpucooler;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.processes.running.info.RunningProcesses;
import com.gartebex.booster.MainActivity;
import com.gartebex.booster.R;

import java.util.ArrayList;
import java.util.List;

public class RunningBackgroundActivity extends AppCompatActivity {

    Button clearButton;
    public RecyclerView appList;
    ProcessAdapter adapter;
    SharedPreferences prefs;
    /**
     * The packages from the last load, in the same order as processes. The clear button kills from
     * this array, not from the list on screen.
     */
    String[] packageNames;
    private ImageView finishImage;
    /**
     * The same list object is handed to the adapter, so adapter.removeItem also shrinks this list.
     */
    private List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
    private String appLabel;
    private StringBuilder namesBuilder = new StringBuilder();
    private String runningNames;
    /**
     * Mirrors the "clicked" key in the ClickAction preferences.
     */
    public boolean clicked = false;
    private String sparedNames;
    TextView coolDoneText, cpuCooledText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_running_background);
        clearButton = findViewById(R.id.clearrunningapps);
        appList = findViewById(R.id.recyclerViewList);
        finishImage = findViewById(R.id.finishCooler);
        coolDoneText = findViewById(R.id.yourphonewascooled);
        cpuCooledText = findViewById(R.id.cpuCooledText);
        prefs = getSharedPreferences("ClickAction", MODE_PRIVATE);
        // The current field value, false, is the default when the key has never been written.
        clicked = prefs.getBoolean("clicked", clicked);

        // isCacheExpired is always evaluated first and has side effects. When it expires it stores
        // a new timestamp and clears clicked, and the && then short-circuits to the list branch.
        if (!isCacheExpired() && clicked) {

            clearButton.setVisibility(View.INVISIBLE);
            appList.setVisibility(View.INVISIBLE);
            Intent i = new Intent(this, AnimationClass.class);
            ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.left_to_right, R.anim.right_to_left);
            Bundle options = activityOptions.toBundle();
            startActivity(i, options);

        } else {

            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            appList.setLayoutManager(layoutManager);
            // loadRunningApps returns the processes field itself, so apps and processes are the
            // same list.
            List<ProcessInfo> apps = null;

            try {

                apps = loadRunningApps();

            } catch (PackageManager.NameNotFoundException e) {

                e.printStackTrace();
            }

            runningNames = namesBuilder.toString();
            // namesBuilder ends with a comma, and String.split drops trailing empty strings, so
            // "a,b," yields ["a", "b"].
            packageNames = runningNames.split(",");
            adapter = new ProcessAdapter(processes);

            // With nothing listed, the toast from loadRunningApps shows and the screen moves
            // straight on to AnimationClass.
            if (apps.size() == 0) {

                Intent i = new Intent(this, AnimationClass.class);
                ActivityOptions activityOptions = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.left_to_right, R.anim.right_to_left);
                Bundle options = activityOptions.toBundle();
                startActivity(i, options);

            } else {

                appList.setAdapter(adapter);
            }
        }

        clearButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            public void onClick(final View v) {

                clicked = true;
                prefs = getSharedPreferences("ClickAction", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("clicked", clicked);
                // commit writes synchronously, so a later onCreate within the window reads clicked
                // as true.
                editor.commit();
                // The adapter's sparedNames holds the packages the user unticked, each followed by " , ". A
                // package listed there as a whole entry is not killed.
                sparedNames = adapter.sparedNames.toString();
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

                // Each loaded package is killed unless it matches a whole entry in the spared
                // list. Because entries match only as whole names, sparing "a.b" does not also
                // spare "a.bc".
                for (int i = 0; i < packageNames.length; i++) {

                    if (ProcessAdapter.indexOfName(sparedNames, packageNames[i]) < 0) {

                        activityManager.killBackgroundProcesses(packageNames[i]);
                    }
                }

                appList.scrollToPosition(0);
                animateRemoveItem(v);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bResult = false;

        switch (item.getItemId()) {

            case android.R.id.home:

                NavUtils.navigateUpFromSameTask(this);
                bResult = true;
                break;
            default:

                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    /**
     * Expires once more than 300000 ms (five minutes) have passed since the stored time, and on
     * expiry it stores the current time. The timestamp therefore moves only on expiry, not on a
     * clear. For example, the list loads at minute 0, the user clears at minute 2, and a reopen at
     * minute 4 goes to AnimationClass, while a reopen at minute 6 shows the list again. With no
     * stored time, the default 0 makes the first call expire.
     */
    private boolean isCacheExpired() {

        boolean expired = false;
        long lastCallMillis = 0;
        long callTime = 0;
        SharedPreferences prefs = getSharedPreferences("CACHE1", MODE_PRIVATE);
        lastCallMillis = prefs.getLong("date_last", 0);
        callTime = System.currentTimeMillis() - lastCallMillis;

        if (callTime > 300000 || callTime > 7200000) {

            long currentTimeMillis = System.currentTimeMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("date_last", currentTimeMillis);
            editor.commit();
            expired = true;
            // Clears the flag both in the field and in the ClickAction preferences, so the list is
            // shown again and a new clear is needed to skip it.
            clicked = false;
            RunningBackgroundActivity.this.prefs = getSharedPreferences("ClickAction", MODE_PRIVATE);
            SharedPreferences.Editor edit = RunningBackgroundActivity.this.prefs.edit();
            edit.putBoolean("clicked", clicked);
            edit.commit();
        }
        return expired;
    }

    private void animateRemoveItem(final View v) {

        // Each pass runs 100 ms after the call on the main thread. The catch branch schedules
        // another pass, and a pass that finds the list empty opens AnimationClass.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                appList.scrollToPosition(0);
                appList.setNestedScrollingEnabled(false);
                int listCount = processes.size();

                if (listCount > 0) {

                    try {

                        Animation animation = AnimationUtils.loadAnimation(RunningBackgroundActivity.this, R.anim.slide_out);
                        View viewToRemove = appList.findViewHolderForAdapterPosition(0).itemView;
                        viewToRemove.startAnimation(animation);
                        // The adapter shares the processes list, so this removal lowers
                        // processes.size() by one before the next line runs.
                        adapter.removeItem(0, appList);
                        processes.remove(processes.get(listCount - 1));
                        adapter.notifyDataSetChanged();
                        adapter.notifyItemInserted(0);

                    } catch (Exception ex) {

                        appList.scrollToPosition(0);
                        adapter.notifyDataSetChanged();
                        animateRemoveItem(v);
                    }
                }

                if (listCount == 0) {

                    Intent i = new Intent(RunningBackgroundActivity.this, AnimationClass.class);
                    ActivityOptions opt = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.left_to_right, R.anim.right_to_left);
                    Bundle options = opt.toBundle();
                    startActivity(i, options);
                }
            }

        }, 100);
    }

    private List<ProcessInfo> loadRunningApps() throws PackageManager.NameNotFoundException {

        PackageManager manager = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> runningApps = null;

        // Up to Lollipop the platform ActivityManager list is used; from LOLLIPOP_MR1 on,
        // RunningProcesses supplies it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {

            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            runningApps = am.getRunningAppProcesses();

        } else {

            runningApps = RunningProcesses.getRunningAppProcesses(this);
        }

        if (runningApps != null) {

            for (int i = 0; i < runningApps.size(); i++) {

                ActivityManager.RunningAppProcessInfo app = runningApps.get(i);

                // Skips this app's own process by pid.
                if (android.os.Process.myPid() != app.pid) {

                    try {

                        // The process name is used as a package name. A name that matches no
                        // installed package throws NameNotFoundException, and the empty catch
                        // below skips that process.
                        Drawable icon = manager.getApplicationIcon(manager.getApplicationInfo(runningApps.get(i).processName, 0));

                        appLabel = (String) manager.getApplicationLabel(manager.getApplicationInfo(runningApps.get(i).processName, 0));

                        // Play services and this app are kept out of both the name string and the
                        // list.
                        if ("com.google.android.gms".equals(app.processName)) {

                        } else if ("com.gartebex.booster".equals(app.processName)) {

                        } else {

                            // Appending to namesBuilder and processes together keeps
                            // packageNames[i] and processes index i in step at load time.
                            namesBuilder.append(app.processName).append(",");
                            processes.add(new ProcessInfo(appLabel, icon, app.processName));
                        }

                    } catch (PackageManager.NameNotFoundException | Resources.NotFoundException nex) {

                    }
                }
            }
        }

        // An empty result shows the cpu_good toast; onCreate then opens AnimationClass.
        if (processes.size() == 0) {

            Toast.makeText(getApplicationContext(), R.string.cpu_good, Toast.LENGTH_LONG).show();
        }
        return processes;
    }

    @Override
    public void onBackPressed() {

        // As in AnimationClass, super finishes this activity and MainActivity is then started with
        // the same transition.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
