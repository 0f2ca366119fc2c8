/*
 * Picks and checks runtime permissions by API level: media images, media audio and post
 * notifications from API 33, read and write external storage below it. All methods are static and
 * use the activity stored by the constructor, so a PermissionClass must be built with a live
 * Activity first. HasPermission needs every permission granted, checkRequestPermissionRationale
 * needs just one, and openSettingDialog offers the app details settings page.
 */
package com.norvonix.battery.alarm.vs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionClass {

    public static String[] storage_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static String[] storage_permissions_33 = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.POST_NOTIFICATIONS
    };

    /**
     * Returns the shared static array itself, selected by the running API level.
     */
    public static String[] permissions() {
        String[] p;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            p = storage_permissions_33;
        } else {
            p = storage_permissions;
        }
        return p;
    }

    /**
     * Static, so each new PermissionClass replaces the activity for every caller.
     */
    public static Activity activity = null;
    public PermissionClass(Activity act) {
        activity = act;
    }

    /**
     * The request code the activity gets back in its permission result callback.
     */
    public static final int REQUEST_CODE_PERMISSION = 1;

    public static void RequestPermissions() {

        try {
            // Exceptions are printed and swallowed, so callers get no sign that the request
            // failed.
            ActivityCompat.requestPermissions(activity, permissions(), REQUEST_CODE_PERMISSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean HasPermission() {

        // Needs every permission of the level's set; on API 33 with images and audio granted but
        // notifications denied, the result is false.
        boolean granted = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            granted = (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);

        } else {

            granted = (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }


        return granted;

    }

    public static boolean checkRequestPermissionRationale() {

        // True if any one permission of the level's set needs a rationale.
        boolean rational = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            rational = (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_MEDIA_IMAGES) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_MEDIA_AUDIO) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.POST_NOTIFICATIONS)) ;
        } else {

            rational = (ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE));

        }

        return rational;

    }

    public static void openSettingDialog() {

        // The dialog_permissions layout must hold both button ids, or the setOnClickListener calls
        // below fail.
        final Dialog conform_dialog = new Dialog(activity, R.style.NewDialog);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_permissions);

        Button yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK makes the settings screen open in its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The "package" URI points the settings screen at this app's own details page.
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });

        conform_dialog.show();

    }
}
