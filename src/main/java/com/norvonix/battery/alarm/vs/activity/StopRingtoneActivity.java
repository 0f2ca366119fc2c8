/*
 * Shows an alarm screen with live battery details, plays a stored sound, and lets the user stop
 * it. onCreate picks one of ten layouts from the stored background position and registers a
 * battery receiver that refreshes the status, level image, percentage, health, voltage and
 * temperature views. It then reads the capacity by reflection, starts the sound, and applies the
 * vibrate and silent options from their preference files. The stop button stops playback, clears
 * the "locked" flag, unchecks StartActivity's switch if it exists, stops BgService and finishes.
 * onDestroy then unregisters the receiver registered in onCreate and releases the player.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvonix.battery.alarm.vs.BgService;
import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.PreferenceClass;
import com.norvonix.battery.alarm.vs.R;

public class StopRingtoneActivity extends AppCompatActivity {

    /**
     * Created in onCreate from songUri and null when creation fails, so every use checks for null;
     * the stop button calls stop() and onDestroy calls release().
     */
    MediaPlayer mp;
    Ringtone ringtone;
    Button btn_stop;
    /**
     * Each file holds one setting read in onCreate: "MyPref" the sound URI under "url",
     * "vibrate_pref" the "isVibrate" flag and "silent_pref" the "isSilent" flag.
     */
    SharedPreferences myPrefs, vibrate_pref, silent_pref;
    boolean vibrate, silent;
    Uri songUri;
    AudioManager mAudioManager;
    TextView batStatus, batLevel, batHealth, batVolt, batTemp, txt_capacity;
    ImageView img_level;
    IntentFilter iFilter;
    BroadcastReceiver batteryInfoReceiver;
    Animation objAnimation;
    /**
     * Default shared preferences; the stop button writes "locked" = false here.
     */
    SharedPreferences switch_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Positions 0 to 9 map in order to theme1 to theme10, for example position 3 gives
        // R.layout.theme4; no other value is handled here, and each branch reads the stored
        // position again.
        if (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this) == 0) {
            setContentView(R.layout.theme1);
        } else if (1 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme2);
        } else if (2 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme3);
        } else if (3 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme4);
        } else if (4 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme5);
        } else if (5 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme6);
        } else if (6 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme7);
        } else if (7 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme8);
        } else if (8 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme9);
        } else if (9 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))) {
            setContentView(R.layout.theme10);
        }
        EUGeneralHelper.is_show_open_ad = false;


        btn_stop = findViewById(R.id.btn_stop);


        myPrefs = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        vibrate_pref = getSharedPreferences("vibrate_pref", Context.MODE_PRIVATE);
        silent_pref = getSharedPreferences("silent_pref", Context.MODE_PRIVATE);
        switch_pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Loaded once and replayed on the stop button each time it is pressed.
        objAnimation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        batStatus = findViewById(R.id.text_view_battery_status_value);
        batLevel = findViewById(R.id.text_view_battery_level_value);
        batHealth = findViewById(R.id.text_view_health_status_value);
        batVolt = findViewById(R.id.text_view_battery_voltage_value);
        batTemp = findViewById(R.id.text_view_battery_temp_value);
        txt_capacity = findViewById(R.id.txt_capacity);
        img_level = findViewById(R.id.img_level);


        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state right after registration as well as every later change.
        iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryInfoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing status extra gives -1, which counts as not charging.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // STATUS_FULL is treated as charging, so "Fully Charged" is shown only when the
                // status is something else and the percentage is exactly 100.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The level is multiplied as an int and then divided as a float: level 45, scale
                // 100 gives 45.0; level 1, scale 3 gives 33.333332. If both extras are missing,
                // -100 / -1f gives 100.0, and a scale of 0 gives Infinity or NaN rather than an
                // exception.
                float per = level * 100 / (float) scale;

                if (isCharging) {
                    batStatus.setText("Charging");
                } else {

                    // Exact float comparison, met for example by level 100 and scale 100.
                    if (per == 100) {
                        batStatus.setText("Fully Charged");
                    } else {
                        batStatus.setText("Unplugged");
                    }
                }

                // Every position from 0 to 9 uses the same thresholds and the same theme1
                // drawables: 85 gives level100, 59.9 gives level40's neighbour level60's lower
                // bucket (level60 needs 40 to under 60), 10 gives level20. A negative or NaN
                // percentage matches no branch and leaves the previous image in place.
                if (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this) == 0) {
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(1 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(2 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(3 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(4 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(5 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(6 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(7 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(8 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                else if(9 == (PreferenceClass.get_backgroundpos(StopRingtoneActivity.this))){
                    if (per >= 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level100);
                    } else if (per >= 60 && per < 80) {
                        img_level.setBackgroundResource(R.drawable.theme1_level80);
                    } else if (per >= 40 && per < 60) {
                        img_level.setBackgroundResource(R.drawable.theme1_level60);
                    } else if (per >= 20 && per < 40) {
                        img_level.setBackgroundResource(R.drawable.theme1_level40);
                    } else if (per >= 0 && per < 20) {
                        img_level.setBackgroundResource(R.drawable.theme1_level20);
                    }
                }

                // Float string concatenation, so 45 shows as "45.0%" and 1 of 3 as "33.333332%".
                batLevel.setText((per) + "%");

                // A missing extra (-1) or any value not listed falls to default and leaves the
                // previous health text unchanged.
                int bHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
                switch (bHealth) {
                    case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                        batHealth.setText("Unknown");
                        break;
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        batHealth.setText("Cold");
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        batHealth.setText("Dead");
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        batHealth.setText("Good");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        batHealth.setText("Overheat");
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        batHealth.setText("Overvoltage");
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        batHealth.setText("Failure");
                        break;
                    default:
                        break;

                }

                // The voltage extra is in millivolts; a missing extra shows "-1 mV".
                int btVolt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

                batVolt.setText(btVolt + " mV");

                int btTemp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // The extra is in tenths of a degree Celsius: 305 becomes "30.5 C", and a missing
                // extra gives "-0.1 C".
                batTemp.setText((float) btTemp / 10 + " C");
            }
        };
        // Must stay paired with the unregister in onDestroy; the sticky intent makes onReceive
        // fill the views soon after this call.
        registerReceiver(batteryInfoReceiver, iFilter);

        // Runs once; the capacity text is not refreshed by the receiver.
        getBatteryCapacity();

        try {
            // The stored "url" string is parsed, defaulting to the string form of the system
            // default ringtone URI; if Uri.parse throws here, songUri keeps its earlier value,
            // which is null on first creation.
            songUri = Uri.parse(myPrefs.getString("url", String.valueOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))));
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), songUri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // MediaPlayer.create returns null when the URI cannot be opened or prepared. The null
        // check below then skips playback, and the stop button and onDestroy do the same.
        mp = MediaPlayer.create(getApplicationContext(), songUri);

        // Plays the sound once, since looping is not enabled here.
        if (mp != null) {
            mp.start();
        }


        // Defaults to false when the key was never written.
        vibrate = vibrate_pref.getBoolean("isVibrate", false);
        Log.v("vibrate", "" + vibrate);
        if (vibrate) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uses the static vibrator held by BgService for a single 500 ms pulse; API 26 and
                // newer need VibrationEffect, older levels use the millisecond overload.
                BgService.vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));

            } else {
                BgService.vibrator.vibrate(500);
            }
        }

        // Defaults to false; when true, the ringer is switched to silent while this screen opens.
        silent = silent_pref.getBoolean("isSilent", false);

        if (silent) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }


        btn_stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                view.startAnimation(objAnimation);

                // mp is null when MediaPlayer.create failed, so the stop is skipped.
                if (mp != null) {
                    mp.stop();
                }

                // commit() writes synchronously, so the cleared flag is stored before the service
                // is stopped and the screen closes.
                switch_pref.edit().putBoolean("locked", false).commit();

                // Static reference owned by StartActivity; it is null when that screen has not set
                // it, and then only the preference records the change.
                if (StartActivity.switch_on_off != null) {
                    StartActivity.switch_on_off.setChecked(false);
                }


                // Explicit intent naming BgService, so stopService targets that service only.
                Intent i = new Intent(StopRingtoneActivity.this, BgService.class);
                stopService(i);

                // finish() leads to onDestroy, which unregisters the receiver and releases the
                // player.
                finish();

            }

        });


    }

    /**
     * However the screen is closed, by the stop button, back or a swipe in recents, the sound ends
     * with it.
     */
    @Override
    protected void onDestroy() {
        // Safe to call unconditionally because onCreate always registers this receiver;
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(batteryInfoReceiver);
        if (mp != null) {
            // Frees the player's native resources after any earlier stop(); mp is not set to null
            // afterwards.
            mp.release();
        }
        super.onDestroy();
    }


    /**
     * Reads the design capacity through the internal PowerProfile class by reflection: the first
     * block builds an instance from this Context, the second calls
     * getAveragePower("battery.capacity"). If the constructor fails, mPowerProfile_ stays null and
     * invoking the instance method on it throws, which the second catch handles by leaving
     * txt_capacity untouched.
     */
    public void getBatteryCapacity() {
        Object mPowerProfile_ = null;


        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // (double) getAveragePower(java.lang.String key)
        try {
            // The boxed Double returned by invoke is unboxed by the cast, so a result of 4000.0
            // shows as "4000.0 mah".
            double batteryCapacity = (double) Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile_, "battery.capacity");
            txt_capacity.setText(batteryCapacity + " mah");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
