/*
 * Saves and reads a background position under key "pos" in preferences named after the package;
 * commit writes synchronously, and reads default to 0.
 */
package com.norvonix.battery.alarm.vs;

import android.content.Context;

public class PreferenceClass {



    public static void set_backgroundpos(Context context, int position) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("pos", position).commit();
    }

    public static int get_backgroundpos(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("pos", 0);
    }
}
