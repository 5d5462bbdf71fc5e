/*
 * Gives a battery-saving screen with buttons that switch Wi-Fi and Bluetooth, open the location,
 * power-usage and write-settings system screens, and change screen brightness and screen-off
 * timeout. loadSystemState fills the cached flags and system handles that onCreate, onResume and
 * onClick then read. Icons are picked from those flags first and then updated by each toggle.
 * Brightness and timeout writes need write-settings permission on Android M and later. When it is
 * missing, the permission screen is opened with request code 3 (brightness) or 4 (timeout), and
 * onActivityResult finishes the action once the user returns.
 */
package com.gartebex.booster.batterysaver;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.gartebex.booster.MainActivity;
import com.gartebex.booster.R;
import com.gartebex.booster.batterysaver.pager.BatterySaverPagerAdapter;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;

/**
 * The activity is its own click listener for all six buttons, so onClick tells them apart by view
 * id.
 */
public class BatterySaver extends AppCompatActivity implements View.OnClickListener {

    ImageButton wifiButton, bluetoothButton, brightnessButton,
            gpsButton, screenTimeoutButton, screenBatteryButton;

    /**
     * Cached radio states. They are read by loadSystemState and then changed by onClick without
     * querying the system again. bluetoothEnabled stays false when the device has no Bluetooth
     * adapter.
     */
    boolean wifiEnabled, bluetoothEnabled;
    /**
     * screenBrightness holds the 0 to 255 level that the seek bar shows and later writes.
     * brightnessMode holds the mode read by loadBrightnessMode.
     */
    int screenBrightness, brightnessMode;
    boolean gpsEnabled;

    WifiManager wifiManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Stored by loadSystemState and reused by the brightness dialog, so that dialog depends on
     * loadSystemState having run first.
     */
    ContentResolver contentResolver;
    private Resources appResources;

    /**
     * Holds the chosen timeout across the permission round trip. On request code 4,
     * onActivityResult writes this value. 15000 ms is 15 seconds.
     */
    int screenTimeoutMillis = 15000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.batterysaver);

        appResources = getResources();
        wifiButton = findViewById(R.id.wifi);
        bluetoothButton = findViewById(R.id.bluetooth);
        brightnessButton = findViewById(R.id.brightness);
        gpsButton = findViewById(R.id.gps);
        screenTimeoutButton = findViewById(R.id.screenTimeout);
        screenBatteryButton = findViewById(R.id.screenbattery);

        // Must run before the icons below are chosen, because each icon choice reads a flag this
        // call sets.
        loadSystemState();

        // Set the right icons
        if (wifiEnabled) {
            wifiButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.ic_signal_wifi_4_bar_white_36dp));
        }else {
            wifiButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.ic_signal_wifi_off_white_36dp));
        }
        // The null check lets devices without Bluetooth fall through to the disabled icon.
        if (bluetoothEnabled && bluetoothAdapter != null) {
            // While discovering, the plain Bluetooth icon is shown; when enabled but not
            // discovering, the connected icon is shown.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.ic_bluetooth_white_36dp));
            } else {
                bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                        R.drawable.ic_bluetooth_connected_white_36dp));

            }
        } else {
            bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                    R.drawable.ic_bluetooth_disabled_white_36dp));
        }

        if (gpsEnabled) {
            gpsButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gps_fixed_white_36dp));
        } else {
            gpsButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gps_off_white_36dp));
        }

        // These three buttons open dialogs or other screens and keep a fixed icon.
        brightnessButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_brightness_high_white_36dp));
        screenTimeoutButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_stay_current_portrait_white_36dp));
        screenBatteryButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_battery_full_white_36dp));
        wifiButton.setOnClickListener(this);
        bluetoothButton.setOnClickListener(this);
        brightnessButton.setOnClickListener(this);
        gpsButton.setOnClickListener(this);
        screenTimeoutButton.setOnClickListener(this);
        screenBatteryButton.setOnClickListener(this);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new BatterySaverPagerAdapter(
                getSupportFragmentManager(), this));
        // The listener is attached with empty callbacks, so page changes have no effect here.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageSelected(int arg0) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handles the action-bar up arrow by returning to the parent activity declared for
                // this one.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onResume() {
        super.onResume();

        // Re-reads every flag after returning from another screen, for example the location
        // settings opened by the GPS button. Only the GPS icon is redrawn here; the Wi-Fi and
        // Bluetooth icons keep their last state.
        loadSystemState();
        if (gpsEnabled) {
            gpsButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gps_fixed_white_36dp));
        } else {
            gpsButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_gps_off_white_36dp));
        }
    }

    private void loadSystemState() {
        // Re-fetches the system handles on every call, so callers can rely on wifiManager and
        // contentResolver being set afterwards.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiEnabled = wifiManager.isWifiEnabled();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothEnabled = bluetoothAdapter.isEnabled();
        }

        contentResolver = getContentResolver();

        // If the brightness setting is missing, the stack trace is printed and screenBrightness
        // keeps its previous value, which is 0 on the first call.
        try {
            screenBrightness = Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked, so the GPS icon reflects that provider alone.
        gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wifi:
                // The toggle follows the cached flag rather than asking WifiManager again. The
                // flag and icon flip right away, whatever setWifiEnabled returns.
                if (wifiEnabled) {
                    wifiManager.setWifiEnabled(false);
                    wifiEnabled = false;
                    wifiButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_signal_wifi_off_white_36dp));
                } else {
                    wifiManager.setWifiEnabled(true);
                    wifiEnabled = true;
                    wifiButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_signal_wifi_4_bar_white_36dp));
                }
                break;

            case R.id.bluetooth:
                // The flag and icon flip even when there is no adapter. In that case no system
                // call is made.
                if (bluetoothEnabled) {
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.disable();
                    }
                    bluetoothEnabled = false;
                    bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_bluetooth_disabled_white_36dp));
                } else {
                    if (bluetoothAdapter != null) {
                        bluetoothAdapter.enable();
                    }
                    bluetoothEnabled = true;
                    bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),
                            R.drawable.ic_bluetooth_connected_white_36dp));
                }
                break;

            case R.id.brightness:
                openBrightnessSettings();
                break;
            case R.id.gps:
                // startActivity returns at once, so the reload below reads the state before the
                // user has changed anything. The updated state is picked up later by onResume.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                loadSystemState();
                break;
            case R.id.screenTimeout:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.batterysaver_displaytime);
                // The seven labels are added in the order of the branches in the click handler
                // below. A tap is mapped back to milliseconds by comparing label text, not by
                // position.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
                adapter.add(getResources().getString(R.string.displaytime_15sec));
                adapter.add(getResources().getString(R.string.displaytime_30sec));
                adapter.add(getResources().getString(R.string.displaytime_1min));
                adapter.add(getResources().getString(R.string.displaytime_2min));
                adapter.add(getResources().getString(R.string.displaytime_5min));
                adapter.add(getResources().getString(R.string.displaytime_10min));
                adapter.add(getResources().getString(R.string.displaytime_30min));
                builder.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, tapping row 2 returns the displaytime_1min label, which
                        // matches the third branch and sets 60000 ms. If two labels had the same
                        // text, the first matching branch would win.
                        String str = adapter.getItem(which);
                        if (str.equals(getResources().getString(R.string.displaytime_15sec))) {
                            // The field is set before the permission check, so if the permission
                            // screen opens, onActivityResult can still write this value later.
                            screenTimeoutMillis = 15000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    // Request code 4 sends the result to the timeout branch of
                                    // onActivityResult. The dialog is dismissed while the
                                    // permission screen is still open.
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_30sec))) {
                            // Same steps as the 15-second branch, with 30000 ms.
                            screenTimeoutMillis = 30000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_1min))) {
                            // Same steps, with 60000 ms (1 minute).
                            screenTimeoutMillis = 60000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_2min))) {
                            // Same steps, with 120000 ms (2 minutes).
                            screenTimeoutMillis = 120000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_5min))) {
                            // Same steps, with 300000 ms (5 minutes).
                            screenTimeoutMillis = 300000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_10min))) {
                            // Same steps, with 600000 ms (10 minutes).
                            screenTimeoutMillis = 600000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        } else if (str.equals(getResources().getString(R.string.displaytime_30min))) {
                            // Same steps, with 1800000 ms (30 minutes). This value still fits
                            // easily in the int that putInt takes.
                            screenTimeoutMillis = 1800000;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if(Settings.System.canWrite(getApplicationContext())) {
                                    Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                                } else if(!Settings.System.canWrite(getApplicationContext())) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivityForResult(intent, 4);
                                }
                            } else {
                                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
                            }
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
                break;
            case R.id.screenbattery:
                // Opens the system power-usage summary; nothing is read back from it.
                startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
                break;
        }
    }

    /**
     * Chooses between showing the dialog now and first asking for write-settings permission. Code
     * 3 makes onActivityResult call this method again once permission is granted, which then opens
     * the dialog.
     */
    private void openBrightnessSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(Settings.System.canWrite(getApplicationContext())) {
                showBrightnessDialog();
            } else if(!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(intent, 3);
            }
        } else {
            showBrightnessDialog();
        }
    }

    /**
     * Builds the brightness dialog with a 0 to 255 seek bar and an automatic-mode checkbox. Each
     * control writes straight to system settings, so there is no confirm button and nothing is
     * saved on dismiss.
     */
    private void showBrightnessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        // The layout is inflated with no parent, because the dialog attaches it through setView.
        final View dialog = inflater.inflate(R.layout.brightness, null);

        final SeekBar seekBar = dialog.findViewById(R.id.brightness_seekbar);
        final CheckBox checkBox = dialog.findViewById(R.id.brightness_checkbox);

        seekBar.setMax(255);

        // Uses the version of getInt with a default, so a missing setting shows as 0 and no
        // exception is thrown. contentResolver comes from loadSystemState.
        screenBrightness = Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS, 0);
        seekBar.setProgress(screenBrightness);


        builder.setTitle(R.string.brightness);
        builder.setView(dialog);

        // Runs before the checkbox is set up, so the initial check state matches the current
        // system mode.
        loadBrightnessMode();
        // Any mode other than manual counts as automatic. In automatic mode the seek bar is
        // disabled, so the level can only be dragged in manual mode.
        if (brightnessMode == SCREEN_BRIGHTNESS_MODE_MANUAL) {
            checkBox.setChecked(false);
            seekBar.setEnabled(true);
        } else {
            checkBox.setChecked(true);
            seekBar.setEnabled(false);
        }

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Calling setChecked(true) on a box that is already checked causes no change,
                    // so it does not trigger this listener again.
                    checkBox.setChecked(true);
                    seekBar.setEnabled(false);
                    Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                } else {
                    seekBar.setEnabled(true);
                    // Unticking switches the system to manual mode at once. The level itself
                    // changes only after the next drag of the seek bar.
                    Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seek, int value, boolean b) {
                // Only records the value while dragging, so the setting is not written on every
                // step.
                screenBrightness = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seek) {
                // Runs when the finger lifts. Manual mode is written first so the level written
                // next is the one the system uses. For example, releasing at 128 stores mode
                // manual and brightness 128.
                Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(contentResolver, SCREEN_BRIGHTNESS, screenBrightness);
            }
        });
        // The dialog made here is discarded; show() builds and shows a separate one.
        builder.create();
        builder.show();
    }

    /**
     * Any read error is ignored, so brightnessMode keeps its last value. That value starts at 0,
     * which is the platform value for manual mode, so a failed first read shows the manual state.
     */
    protected void loadBrightnessMode() {
        try {
            brightnessMode = Settings.System.getInt(contentResolver, SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Below M no permission screen is opened, so nothing is handled here on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canwrite = Settings.System.canWrite(getApplicationContext());
            // Each request code resumes only its own action, and only if permission was granted.
            // If the user declined, nothing happens and no message is shown.
            if (requestCode == 3 && canwrite) {
                openBrightnessSettings();
            } else if (requestCode == 4 && canwrite) {
                // Writes the timeout saved in the field before the permission screen opened, for
                // example 300000 if 5 minutes was picked.
                Settings.System.putInt(getContentResolver(), SCREEN_OFF_TIMEOUT, screenTimeoutMillis);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity, then MainActivity is started
        // explicitly with a custom slide animation.
        super.onBackPressed();
        startActivity(new Intent(this,MainActivity.class));
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
}
