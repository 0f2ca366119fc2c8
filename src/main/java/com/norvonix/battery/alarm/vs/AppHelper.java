package com.norvonix.battery.alarm.vs;

/**
 * The sound picked in MusicListActivity, which SettingActivity reads when that screen returns.
 */
public class AppHelper {

    public static String selected_audiopath = "";

    public static int selected_audioduration = 0;
}
