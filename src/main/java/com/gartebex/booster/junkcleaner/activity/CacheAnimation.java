/*
 * Shows the junk-cleaned layout. Back finishes this screen and then starts MainActivity with a
 * slide animation, so the user reaches the home screen.
 */
package com.gartebex.booster.junkcleaner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartebex.booster.MainActivity;
import com.gartebex.booster.R;

/**
 * Says that the junk is cleaned.
 */
public class CacheAnimation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_animation);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
