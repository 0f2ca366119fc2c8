package com.norvonix.battery.alarm.vs;

/**
 * Values shared by the app's screens: the ad ids that FireBaseInitializeApp reads from the native
 * library, the one in-app product and the ad flags.
 */
public class EUGeneralHelper {

    public static String ad_mob_pub_id = "";
    public static String ad_mob_app_id = "";
    public static String ad_mob_banner_ad_id = "";
    public static String ad_mob_banner_rectangle_ad_id = "";
    public static String ad_mob_interstitial_ad_id = "";
    public static String ad_mob_native_ad_id = "";
    public static String ad_mob_app_open_ad_id = "";

    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static boolean is_show_open_ad = true;

    /**
     * SettingActivity shows its interstitial only while this is true.
     */
    public static boolean is_show_interstitial_ad = true;
}
