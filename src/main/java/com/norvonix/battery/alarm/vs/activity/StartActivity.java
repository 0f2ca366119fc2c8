/*
 * Entry screen that, on each creation, records whether privacy options must be offered, requests
 * permissions when PermissionClass reports them missing, and restores the alarm switch from the
 * default preferences. Toggling the switch saves the state and starts or stops BgService. Three
 * rows open the other screens, and the banner is refreshed on every resume. Each new StartActivity
 * overwrites the static switch.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.norvonix.battery.alarm.vs.BgService;
import com.norvonix.battery.alarm.vs.PermissionClass;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;

/**
 * The app's start: the alarm switch, which runs BgService while it is on, and the rows that open
 * the settings, the battery information and the info screen.
 */
public class StartActivity extends AppCompatActivity {

    /**
     * StopRingtoneActivity unchecks it when the alarm is stopped.
     */
    public static SwitchCompat switch_on_off;
    SharedPreferences switch_pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // InfoActivity shows its consent row only for users who must be offered privacy options.
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // Recomputed on every creation, so the saved flag follows the latest consent status rather
        // than the first one.
        FastSave.getInstance().saveBoolean("EEA_USER", consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);

        // PermissionClass's static checks below are called only after it is constructed with this
        // screen.
        new PermissionClass(this);
        if (!PermissionClass.HasPermission()) {
            PermissionClass.RequestPermissions();
        }

        // The same "locked" key that StopRingtoneActivity clears when the alarm is stopped.
        switch_pref = PreferenceManager.getDefaultSharedPreferences(this);
        switch_on_off = findViewById(R.id.switch_on_off);
        // Restored before the listener is attached, so showing the saved state does not start or
        // stop the service.
        switch_on_off.setChecked(switch_pref.getBoolean("locked", false));
        switch_on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, so the saved state is on disk before the service
                // call below.
                switch_pref.edit().putBoolean("locked", isChecked).commit();
                Intent intent = new Intent(StartActivity.this, BgService.class);
                if (isChecked) {
                    // ContextCompat picks startForegroundService on Android 8 and later and
                    // startService before.
                    ContextCompat.startForegroundService(StartActivity.this, intent);
                } else {
                    stopService(intent);
                }
            }
        });

        findViewById(R.id.txt_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, SettingActivity.class));
            }
        });
        findViewById(R.id.txt_battery_information).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, BatteryInformationActivity.class));
            }
        });
        findViewById(R.id.txt_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, InfoActivity.class));
            }
        });
    }

    /**
     * A refusal that the system will not explain again can only be undone in the app's settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionClass.REQUEST_CODE_PERMISSION) {
            // The loop stops at the first refusal, so several refused permissions open the
            // settings dialog at most once.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // With a rationale still available, no dialog opens; AlarmTest checks both
                    // cases.
                    if (!PermissionClass.checkRequestPermissionRationale()) {
                        PermissionClass.openSettingDialog();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a screen returned to after ads were removed or the network
        // dropped hides its ad layout.
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }
}
