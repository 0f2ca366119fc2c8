/*
 * Watches battery broadcasts while the service runs and opens the alarm screen when the battery is
 * not on charge and is at or below the saved percentage. onCreate registers the receiver and
 * publishes the vibrator. onStartCommand puts the service in the foreground with an ongoing
 * low-importance notification, and onDestroy unregisters the receiver. The threshold is read from
 * "MySharedPref" on every broadcast, so a changed setting applies without a restart.
 */
package com.norvonix.battery.alarm.vs;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.norvonix.battery.alarm.vs.activity.StopRingtoneActivity;

/**
 * The battery alarm: runs in the foreground while the main switch is on and opens
 * StopRingtoneActivity once the unplugged battery falls to the percentage chosen in
 * SettingActivity.
 */
public class BgService extends Service {

    /**
     * StopRingtoneActivity vibrates through it.
     */
    public static Vibrator vibrator;

    /**
     * One id names the channel on Android 8 and later, and the builder is given it on every
     * version.
     */
    private static final String CHANNEL_ID = "battery_alarm";
    /**
     * startForeground rejects an id of 0, so this must stay non-zero.
     */
    private static final int NOTIFICATION_ID = 1;
    NotificationWidgetUpdateTracker notificationTracker = new NotificationWidgetUpdateTracker();
    /**
     * The alarm opens once for each time the service is started.
     */
    boolean is_alarm_started = false;

    /**
     * ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current state as soon as it is
     * registered and again on each change.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so a phone left on the charger never alarms; the
            // plugged extra is not read at all.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level 15 of scale 100 gives 15.0; level 7 of scale 50 gives 14.0.
            float per = level * 100 / (float) scale;
            // The same key and default that SettingActivity uses.
            int battery_value = getSharedPreferences("MySharedPref", MODE_PRIVATE).getInt("battery_value", 15);

            // At the default 15, a discharging 15.0 opens the alarm and 16.0 does not.
            if (!isCharging && per <= battery_value && !is_alarm_started) {
                is_alarm_started = true;
                Intent alarm = new Intent(BgService.this, StopRingtoneActivity.class);
                // A service is not an activity, so starting an activity from it needs a new task.
                alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(alarm);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (notificationTracker.shouldShow()) {
            startForeground(NOTIFICATION_ID, BuildNotification());
            notificationTracker.onNotificationShow();
        }
        return START_STICKY;
    }

    private Notification BuildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Battery alarm",
                    NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("The battery alarm is on")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is attached only while this
        // instance exists.
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
