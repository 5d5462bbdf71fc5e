/*
 * Binds to CleanerService on create and, once connected, shows the junk size formatted by
 * MainActivity.formatSize. The clean button deletes the junk through the bound service and opens
 * CacheAnimation. The binding is released in onDestroy.
 */
package com.gartebex.booster.junkcleaner.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartebex.booster.MainActivity;
import com.gartebex.booster.R;
import com.gartebex.booster.junkcleaner.model.CleanerService;

/**
 * Shows the junk that CleanerService finds; the clean button deletes it and opens CacheAnimation.
 */
public class CleanerActivity extends AppCompatActivity {

    private TextView junkText;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected.
     */
    private CleanerService cleanerService;

    private ServiceConnection cleanerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cleanerService = ((CleanerService.CleanerBinder) service).getService();
            // The size is measured at connection time, walking every junk folder on the main
            // thread. It is not refreshed later.
            junkText.setText(getString(R.string.junk_found, MainActivity.formatSize(cleanerService.getJunkSize(), 1)));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            cleanerService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cleaner);
        junkText = findViewById(R.id.junkSize);
        Button cleanButton = findViewById(R.id.cleanButton);
        // The connection arrives later on the main thread, so until then junkText keeps its layout
        // text.
        bindService(new Intent(this, CleanerService.class), cleanerConnection, Context.BIND_AUTO_CREATE);

        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the connection, or after a disconnect, do nothing.
                if (cleanerService != null) {
                    cleanerService.cleanJunk();
                    startActivity(new Intent(CleanerActivity.this, CacheAnimation.class));
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onCreate. Without it, the destroyed activity would keep the
        // connection.
        unbindService(cleanerConnection);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
