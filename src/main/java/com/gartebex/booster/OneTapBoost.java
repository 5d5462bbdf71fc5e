/*
 * Formats four extras of the starting intent (processes killed, RAM, cache and junk freed) into
 * onetap_result. Back starts MainActivity with a slide.
 */
package com.gartebex.booster;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Result screen of the one-tap boost: processes killed, RAM, cache and junk freed.
 */
public class OneTapBoost extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_tap_boost);
        Intent intent = getIntent();
        TextView resultText = findViewById(R.id.oneTapResult);
        // A missing count defaults to 0, and missing size strings are passed as null.
        resultText.setText(getString(R.string.onetap_result, intent.getIntExtra("boost_processkilled", 0),
                intent.getStringExtra("boost_ramFreed"), intent.getStringExtra("boost_cacheFreed"),
                intent.getStringExtra("boost_junk")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
