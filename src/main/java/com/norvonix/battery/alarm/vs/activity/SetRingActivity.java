/*
 * Lets the user set five system volume streams (alarm, music, ring, system and voice call), with
 * one SeekBar per stream, and writes every slider movement straight to AudioManager. Each slider
 * is scaled to its own stream's maximum and starts at the current volume, so bar positions and
 * volume steps match one to one. On Android 10 (Q) and later the ringtone row is hidden, but its
 * slider is still initialized and wired to STREAM_RING. Back navigation uses the same
 * interstitial-or-BackScreen path as MusicListActivity.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;
import com.norvonix.battery.alarm.vs.appads.MyInterstitialAdsManager;

public class SetRingActivity extends AppCompatActivity {

    SeekBar music, voice, alarm, ring, system;
    ImageView img_back;
    Animation objAnimation;
    LinearLayout ll_ringtone;
    /**
     * Obtained in onCreate before any initControls call, which needs it to read and set stream
     * volumes.
     */
    AudioManager mAudio;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_ring);

        EUGeneralHelper.is_show_open_ad = true;
        LoadInterstitialAd();

        objAnimation = AnimationUtils.loadAnimation(SetRingActivity.this, R.anim.viewpush);
        alarm = findViewById(R.id.alarm);
        music = findViewById(R.id.music);
        ring = findViewById(R.id.ring);
        system = findViewById(R.id.system);
        voice = findViewById(R.id.voice);
        img_back = findViewById(R.id.img_back);
        ll_ringtone = findViewById(R.id.ll_ringtone);

        mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ll_ringtone.setVisibility(View.GONE);
        } else {
            ll_ringtone.setVisibility(View.VISIBLE);
        }

        initControls(alarm, AudioManager.STREAM_ALARM);
        initControls(music, AudioManager.STREAM_MUSIC);
        initControls(ring, AudioManager.STREAM_RING);
        initControls(system, AudioManager.STREAM_SYSTEM);
        initControls(voice, AudioManager.STREAM_VOICE_CALL);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The bar's range is 0 to getStreamMaxVolume. For example, a stream with maximum 7 and current
     * volume 3 shows the bar at 3 of 7. The progress is set before the listener is attached, so
     * the initial value is not written back to the stream.
     */
    private void initControls(final SeekBar audioSeekBar, final int stream) {
        audioSeekBar.setMax(mAudio.getStreamMaxVolume(stream));
        audioSeekBar.setProgress(mAudio.getStreamVolume(stream));
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic progress changes also set the volume.
                // FLAG_PLAY_SOUND asks the system to play a tone at the new level.
                mAudio.setStreamVolume(stream, progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });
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
        AdNetworkClass.ShowBannerAd(SetRingActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            // On success the screen closes and the shared interstitial flag is cleared. On failure
            // the flag is set back to true, which SettingActivity reads.
            public void onSuccessInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }

            public void onFailedInterstitialAd() {
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        // The manager is created in onCreate, so the else branch only covers the case where it is
        // still null. super.onBackPressed runs after either branch.
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(SetRingActivity.this);
        } else {
            BackScreen();
            EUGeneralHelper.is_show_interstitial_ad = true;
        }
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
