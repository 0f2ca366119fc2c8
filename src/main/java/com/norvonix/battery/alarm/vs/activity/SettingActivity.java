/*
 * Stores user settings across several SharedPreferences files: a vibrate switch, a silent switch,
 * a battery percentage chosen in a dialog, and the path of an alarm song picked in
 * MusicListActivity. Switch and slider changes are committed immediately, so the stored values
 * follow the widgets without a separate save step. The song choice arrives through
 * onActivityResult with request code 101. The path is read from the static
 * AppHelper.selected_audiopath rather than from the result Intent, then stored under "url" in
 * MyPref. Other rows open ThemesActivity and SetRingActivity. Leaving the screen checks
 * EUGeneralHelper.is_show_interstitial_ad before trying an interstitial.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.norvonix.battery.alarm.vs.AppHelper;
import com.norvonix.battery.alarm.vs.EUGeneralClass;
import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;
import com.norvonix.battery.alarm.vs.appads.MyInterstitialAdsManager;

public class SettingActivity extends AppCompatActivity {

    LinearLayout ll_songlist, rl_ringlist, ll_batteryPer, ll_theme;
    SwitchCompat sw_vibrate, sw_silent;
    ImageView img_back;
    Dialog dialog;
    Animation objAnimation;
    AudioManager mAudio;
    /**
     * Each preference file is opened under its own name, and the keys are spread across them:
     * battery_value lives in MySharedPref, temp_value in MySharedPreference, and url in MyPref.
     * Any reader elsewhere must open the same file name to find a key.
     */
    SharedPreferences sharedPreferences, vibrate_pref, silent_pref, pref_batteryTemp, prefval_batteryTemp, myPrefs, repeat_pref;
    SharedPreferences.Editor myEdit, edit_batteryTemp, editval_batteryTemp, myPrefsEdit, edit_vibrate, repeat_edit, edit_silent;
    int battery_value;
    Boolean isVibrate, isSilent, isBatterytemp;
    String temp_value;
    MediaPlayer mMediaPlayer;
    /**
     * Stays null until a song is picked; onActivityResult then holds the parsed path here.
     */
    Uri SelectedAudioUri = null;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        EUGeneralHelper.is_show_open_ad = true;
        LoadInterstitialAd();

        mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ll_songlist = findViewById(R.id.ll_songlist);
        sw_vibrate = findViewById(R.id.sw_vibrate);
        sw_silent = findViewById(R.id.sw_silent);
        ll_theme = findViewById(R.id.ll_theme);
        ll_batteryPer = findViewById(R.id.ll_batteryPer);
        rl_ringlist = findViewById(R.id.rl_ringlist);
        img_back = findViewById(R.id.img_back);

        objAnimation = AnimationUtils.loadAnimation(SettingActivity.this, R.anim.viewpush);

        sharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        prefval_batteryTemp = getSharedPreferences("MySharedPreference", MODE_PRIVATE);
        editval_batteryTemp = prefval_batteryTemp.edit();
        myPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        myPrefsEdit = myPrefs.edit();
        silent_pref = getSharedPreferences("silent_pref", MODE_PRIVATE);
        edit_silent = silent_pref.edit();
        // Defaults to 15 when nothing has been stored yet, so the dialog slider first opens at 15.
        battery_value = sharedPreferences.getInt("battery_value", 15);

        vibrate_pref = getSharedPreferences("vibrate_pref", MODE_PRIVATE);
        edit_vibrate = vibrate_pref.edit();

        repeat_pref = getSharedPreferences("repeat_pref", MODE_PRIVATE);
        repeat_edit = repeat_pref.edit();

        pref_batteryTemp = getSharedPreferences("batteryTemp_pref", MODE_PRIVATE);
        edit_batteryTemp = pref_batteryTemp.edit();

        // Both values fall back to their defaults, false and "0", when the keys are absent.
        isBatterytemp = pref_batteryTemp.getBoolean("batteryTemp_pref", false);
        temp_value = prefval_batteryTemp.getString("temp_value", "0");

        // The switch starts from the stored value, which defaults to false. This happens before
        // its listener is attached, so the initial setChecked does not commit anything.
        isVibrate = vibrate_pref.getBoolean("isVibrate", false);
        if (isVibrate.equals(true)) {
            sw_vibrate.setChecked(true);
        } else {
            sw_vibrate.setChecked(false);
        }

        isSilent = silent_pref.getBoolean("isSilent", false);
        if (isSilent.equals(true)) {
            sw_silent.setChecked(true);
        } else {
            sw_silent.setChecked(false);
        }

        ll_songlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, MusicListActivity.class);
                // Request code 101 must match the check in onActivityResult, or the picked song is
                // ignored.
                startActivityForResult(intent, 101);
            }
        });
        sw_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // commit writes synchronously on the UI thread. The following setChecked
                    // passes the state the switch already has, so CompoundButton does not notify
                    // the listener again.
                    vibrate_pref.edit().putBoolean("isVibrate", true).commit();
                    sw_vibrate.setChecked(true);
                } else {
                    vibrate_pref.edit().putBoolean("isVibrate", false).commit();
                    sw_vibrate.setChecked(false);
                }
            }
        });
        sw_silent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Works the same way as the vibrate switch, but writes isSilent to the
                    // silent_pref file.
                    silent_pref.edit().putBoolean("isSilent", true).commit();
                    sw_silent.setChecked(true);
                } else {
                    silent_pref.edit().putBoolean("isSilent", false).commit();
                    sw_silent.setChecked(false);
                }
            }
        });
        batterytemp_option();

        ll_batteryPer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click and kept in the field so the cancel
                // listener can dismiss it. Because setCancelable is false, only img_cancel closes
                // it.
                dialog = new Dialog(SettingActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog_battery_percentage);
                SeekBar sbar = dialog.findViewById(R.id.range_seekbar);
                final TextView txt_battery_perc = dialog.findViewById(R.id.txt_battery_perc);
                ImageView img_cancel = dialog.findViewById(R.id.img_cancel);
                img_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(objAnimation);
                        dialog.dismiss();
                    }
                });

                // Starts from the cached battery_value rather than a fresh read from preferences.
                // On first open this is 15; after that it is the last value the slider set.
                sbar.setProgress(battery_value);
                txt_battery_perc.setText(Integer.toString(battery_value));
                sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // Every step is committed at once. battery_value is updated so the dialog
                        // reopens at the last value.
                        myEdit.putInt("battery_value", seekBar.getProgress());
                        myEdit.commit();
                        battery_value = seekBar.getProgress();
                        txt_battery_perc.setText(Integer.toString(seekBar.getProgress()));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                dialog.show();
            }
        });

        ll_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ThemesActivity.class));
            }
        });
        rl_ringlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, SetRingActivity.class));
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Builds a TextWatcher whose onTextChanged commits the current text under temp_value in
     * MySharedPreference.
     */
    public void batterytemp_option() {
        TextWatcher addTextWatcher = new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (String.valueOf(s) != "") {
                    // The full current text is stored on each change, so the saved value is the
                    // latest one. For example, typing "4" and then "45" leaves "45".
                    editval_batteryTemp.putString("temp_value", String.valueOf(s));
                    editval_batteryTemp.commit();
                }
            }

            public void afterTextChanged(Editable s) {

            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
                // The path comes from the static AppHelper field, which must already be set when
                // the picker returns RESULT_OK; the Intent data is not read.
                SelectedAudioUri = Uri.parse(AppHelper.selected_audiopath);
                // Any earlier player is released before it is replaced, so this screen holds at
                // most one MediaPlayer.
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                // MediaPlayer.create prepares the player but does not start it, and it returns
                // null if creation fails. The uri is stored whether or not a player was created.
                mMediaPlayer = MediaPlayer.create(SettingActivity.this, SelectedAudioUri);
                myPrefsEdit.putString("url", SelectedAudioUri.toString());
                myPrefsEdit.commit();

                // Uses the text after the last slash as the display name, so "/sdcard/Music/a.mp3"
                // shows "a.mp3". A path with no slash gives lastIndexOf -1, so substring starts at
                // 0 and the whole string is shown.
                String Song_Name = AppHelper.selected_audiopath.substring(AppHelper.selected_audiopath.lastIndexOf("/") + 1);
                EUGeneralClass.ShowSuccessToast(SettingActivity.this, "Select Song: " + Song_Name);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(SettingActivity.this, findViewById(R.id.ad_layout));
    }

    /**
     * Unlike the other two screens, success only closes this screen, and neither callback touches
     * is_show_interstitial_ad.
     */
    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            public void onFailedInterstitialAd() {
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The shared flag is set by the other screens' interstitial callbacks. When it is false
        // this screen skips the interstitial and closes directly.
        if (EUGeneralHelper.is_show_interstitial_ad) {
            if (interstitialAdManager != null) {
                interstitialAdManager.ShowInterstitialAd(SettingActivity.this);
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
        // super.onBackPressed runs after every branch. The (0, 0) override removes the default
        // exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    /**
     * Common exit path: sets the open-ad flag, finishes the activity and turns off the transition
     * animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
