package com.norvonix.battery.alarm.vs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery extras default to -1 when a broadcast lacks them.
 */
public class PowerConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Charging status and plug type are read but not acted on
        intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
    }
}
