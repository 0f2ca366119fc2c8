/*
 * Shows the bundled policy layout with two actions: the back image finishes the screen, and the
 * licences button opens LicenseActivity on top, so going back from the licences returns here.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvonix.battery.alarm.vs.R;

/**
 * The privacy policy bundled with the app, and the way to the open-source licences.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_licenses).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacyPolicyActivity.this, LicenseActivity.class));
            }
        });
    }
}
