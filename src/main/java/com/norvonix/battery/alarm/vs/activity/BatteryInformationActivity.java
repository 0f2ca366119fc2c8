/*
 * Shows live battery readings on one screen and wraps back navigation with an interstitial ad.
 * onCreate binds the views, builds the interstitial manager and registers a receiver for
 * battery-change broadcasts. Every broadcast refreshes power source, level, health, voltage,
 * temperature and technology, then reads design capacity by reflection. The receiver stays
 * registered until onDestroy, which must unregister it. Back presses, from the system or the back
 * image, go through onBackPressed, which offers the interstitial before the screen closes, and
 * each onResume reloads the banner.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;
import com.norvonix.battery.alarm.vs.appads.MyInterstitialAdsManager;

public class BatteryInformationActivity extends AppCompatActivity {
    IntentFilter iFilter;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registers.
     */
    BroadcastReceiver batteryInfoReceiver;
    ImageView img_back;
    TextView batLevel,batHealth,batVolt,powerSource,batTemp,batType,text_viewbatteryCapacity;
    Animation objAnimation;
    MyInterstitialAdsManager interstitialAdManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_information);

        // ads implantations
        EUGeneralHelper.is_show_open_ad=true;
        // Creates the manager here so that onBackPressed finds it non-null and offers the ad
        // instead of closing directly.
        LoadInterstitialAd();

        objAnimation = AnimationUtils.loadAnimation(BatteryInformationActivity.this, R.anim.viewpush);
        powerSource = findViewById(R.id.text_view_power_source_value);
        batLevel = findViewById(R.id.text_view_battery_level_value);
        batHealth = findViewById(R.id.text_view_health_status_value);
        batVolt = findViewById(R.id.text_view_battery_voltage_value);
        batTemp = findViewById(R.id.text_view_battery_temp_value);
        batType = findViewById(R.id.text_view_battery_type_value);
        text_viewbatteryCapacity = findViewById(R.id.text_viewbatteryCapacity);
        img_back = findViewById(R.id.img_back);
        iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Battery-changed is a sticky broadcast, so registering delivers the latest battery intent
        // right away and the fields fill in without waiting for a change. Each later change calls
        // onReceive again on the main thread.
        registerReceiver(batteryInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //status of battery

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

                // EXTRA_PLUGGED holds one plug type, so USB and AC never both match. Any other
                // value, including the -1 used when the extra is absent, leaves "No power source".
                int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                if (usbCharge == false && acCharge == false) {
                    powerSource.setText("No power source");
                }
                if (usbCharge == true) {
                    powerSource.setText("USB");
                }
                if (acCharge == true) {
                    powerSource.setText("AC");
                }
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // Casting scale to float avoids integer division, where 57 / 100 would give 0.
                // Level 57 of scale 100 gives 0.57, then 57.0 after the next line, and "57%" once
                // rounded.
                float batteryPct = level / (float) scale;
                batteryPct = batteryPct * 100;
                float crectime = 0;
                if (batteryPct >= 80.00 || batteryPct >= 60.00 && batteryPct < 80.00) {
                    crectime = 0.45f;
                } else if (batteryPct >= 40.00 && batteryPct < 60.00) {
                    crectime = 0.41f;
                } else if (batteryPct >= 20.00) {
                    crectime = 0.25f;
                } else if (batteryPct < 20.00) {
                    crectime = -1.00f;
                } else if (batteryPct == 20.00) {
                    crectime = 0f;
                }
                // Math.round on a float rounds half up, so 56.5 shows as 57%.
                int roundedDigits = Math.round(batteryPct);
                batLevel.setText(roundedDigits + "%");
                int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                String healthString = "";

                // Maps each health constant to a label. A value with no case, including the -1
                // default, leaves the previous text in place.
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthString = "Cold";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthString = "Dead";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthString = "Good";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthString = "Overheat";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthString = "Overvoltage";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        healthString = "Unknown";
                        batHealth.setText(healthString);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthString = "Failure";
                        batHealth.setText(healthString);
                        break;
                }

                // The voltage extra is already in millivolts, so it is shown unconverted.
                int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                batVolt.setText(voltage + " mV");
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // Temperature arrives in tenths of a degree Celsius, so 315 becomes 31.5 C. A
                // missing extra gives 0.0 C.
                float tempC = (float) temp / 10;
                batTemp.setText(tempC + " C");

                String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                // Concatenation turns a null technology extra into the text "null".
                batType.setText(technology + "");
                // Capacity is reread on every broadcast, so a reflection failure is logged each
                // time.
                getBatteryCapacity();

            }


        }, iFilter);


    }
    // Reads the design capacity through the hidden PowerProfile class via reflection
    public void getBatteryCapacity() {
        // Any failure, such as the internal class or method being absent or inaccessible, is
        // caught below, and the capacity text keeps its previous value.
        try {
            Object mPowerProfile_ = null;

            final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(this);

            // invoke returns an Object holding a Double, and the cast unboxes it. A result of
            // 4000.0 shows as "4000.0 mah".
            double batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile_, "battery.capacity");

            text_viewbatteryCapacity.setText(batteryCapacity + " mah");

        } catch (Exception e) {
            // Warn for the error
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Skipping it leaks the receiver, which holds a
        // reference to this activity.
        unregisterReceiver(batteryInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the banner is requested again after returning from another
        // screen.
        AdMobConsent();
    }

    private void AdMobConsent() {
        // ads implantations
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
    private void LoadInterstitialAd() {
        // The anonymous subclass closes the screen through BackScreen once the ad reports success.
        // A failed ad does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(BatteryInformationActivity.this){
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }
            @Override
            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With a manager present the ad is offered; otherwise the screen closes directly. In both
        // cases the default back handling below still runs, and the zero transition skips the exit
        // animation.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(BatteryInformationActivity.this);
        } else {
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);

    }

    private void BackScreen() {
        // Sets the shared static flag before finishing, so code that reads it after this screen
        // closes sees true.
        EUGeneralHelper.is_show_open_ad=true;
        finish();
        overridePendingTransition(0, 0);

    }
}
