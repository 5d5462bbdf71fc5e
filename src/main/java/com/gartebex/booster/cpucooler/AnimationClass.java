/*
 * Shows a "cooled" screen. onCreate starts slide animations on the two texts and attaches a
 * repeating animation to the finish image. While the activity is running, a repeating task samples
 * overall CPU usage from /proc/stat and writes it to cpuText. onResume starts that task once and
 * onDestroy removes it. Both Up and Back return to MainActivity.
 */
package com.gartebex.booster.cpucooler;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartebex.booster.MainActivity;
import com.gartebex.booster.R;

import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class AnimationClass extends AppCompatActivity {

    TextView cpuText;
    /**
     * Created with no looper, so it binds to the main thread that creates the activity. updateTask
     * and its reposts run there.
     */
    Handler handler = new Handler();
    TextView coolText;
    private long updateIntervalMs = 1000;
    private Animation coolAnimation;
    /**
     * Two decimals with at least one integer digit, so 7.5 shows as "7.50".
     */
    private DecimalFormat percentFormat = new DecimalFormat("#0.00");
    private Runnable updateTask = new Runnable() {

        @SuppressLint("NewApi")
        @Override
        public void run() {

            // Reposted before the update so the cycle continues. The read below blocks for about
            // 360 ms each time, so it runs on its own thread and only the text is set on this one.
            handler.postDelayed(this, updateIntervalMs);
            new Thread() {
                @Override
                public void run() {
                    final float usage = readCpuUsage();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cpuText.setText(getResources().getString(R.string.cpu_use) + percentFormat.format(usage));
                        }
                    });
                }
            }.start();
        }
    };
    ImageView finishImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_class);
        cpuText = findViewById(R.id.cpuCooledText);
        coolText = findViewById(R.id.yourphonewascooled);
        finishImage = findViewById(R.id.finishCooler);
        coolAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_middle);
        // A repeat count of 5 plays the animation six times in all.
        coolAnimation.setRepeatCount(5);
        finishImage.setAnimation(coolAnimation);
        Animation cpuTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_to_right_text);
        Animation coolTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_to_left_text);
        cpuText.startAnimation(cpuTextAnimation);
        coolText.startAnimation(coolTextAnimation);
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

    @Override
    protected void onResume() {

        super.onResume();
        // Removing before posting keeps a repeated resume from running two chains at once.
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    @Override
    protected void onDestroy() {

        // Removed before super.onDestroy so no further samples are scheduled.
        handler.removeCallbacks(updateTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // super finishes this activity. MainActivity is then started explicitly with the
        // left_to_right and right_to_left transition.
        super.onBackPressed();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    public float readCpuUsage() {

        try {

            // The first line of /proc/stat is the aggregate "cpu" line. Its two spaces after "cpu"
            // make the token at index 1 empty, so user, nice and system are at 2 to 4, idle at 5,
            // and iowait, irq and softirq at 6 to 8.
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks1 = load.split(" ");
            long idle1 = Long.parseLong(toks1[5]);
            long cpu1 = Long.parseLong(toks1[2]) + Long.parseLong(toks1[3]) + Long.parseLong(toks1[4])
                    + Long.parseLong(toks1[6]) + Long.parseLong(toks1[7]) + Long.parseLong(toks1[8]);

            try {

                // Waits 360 ms between the two samples; this is why the caller runs this method on
                // its own thread.
                Thread.sleep(360);

            } catch (Exception e) {
            }

            // Seeking back to 0 rereads the file, which the kernel regenerates, so the second line
            // holds fresh counters.
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            String[] toks2 = load.split(" ");

            long idle2 = Long.parseLong(toks2[5]);
            long cpu2 = Long.parseLong(toks2[2]) + Long.parseLong(toks2[3]) + Long.parseLong(toks2[4])
                    + Long.parseLong(toks2[6]) + Long.parseLong(toks2[7]) + Long.parseLong(toks2[8]);

            // Busy delta over total delta, as a percentage. For example, busy 100→160 and idle
            // 900→940 give totals 1000→1100, so 60 / 100 × 100 = 60 %.
            return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)) * 100;

        } catch (Exception ex) {

            // Any failure, such as an unreadable file or a bad token, ends up at return 0.
            ex.printStackTrace();

        }

        return 0;
    }
}
