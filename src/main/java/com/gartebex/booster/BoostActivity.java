/*
 * Fills the boost result screen from the starting intent's extras. When "time" is true it shows
 * the recent-boost message; otherwise it shows processes killed, RAM freed and cache freed. The
 * RAM used, free and total line and the arc's "boost" value are set in both cases.
 */
package com.gartebex.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.gartebex.booster.circleprogress.ArcProgress;

/**
 * Result screen of the memory booster: what the boost freed, or that it ran in the last minutes,
 * with the RAM figures and the used share on an arc.
 */
public class BoostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        Intent intent = getIntent();
        TextView resultText = findViewById(R.id.boostResult);
        TextView ramText = findViewById(R.id.boostRam);
        ArcProgress boostArc = findViewById(R.id.arc_boost);

        // getBooleanExtra defaults to false, so an intent without "time" shows the result figures.
        if (intent.getBooleanExtra("time", false)) {
            resultText.setText(R.string.boost_recent);
        } else {
            // A missing "processkilled" gives 0, and missing size extras reach the format string
            // as null.
            resultText.setText(getString(R.string.boost_result, intent.getIntExtra("processkilled", 0),
                    intent.getStringExtra("ramFreed"), intent.getStringExtra("cacheFreed")));
        }
        ramText.setText(getString(R.string.boost_ram, intent.getStringExtra("ram_used"),
                intent.getStringExtra("ram_free"), intent.getStringExtra("ram_total")));
        // A missing "boost" gives 0. ArcProgress clamps the sweep to 0..100 but prints the raw
        // number.
        boostArc.setProgress(intent.getIntExtra("boost", 0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, MainActivity is started anew with a slide, so back
        // lands on the home screen.
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
