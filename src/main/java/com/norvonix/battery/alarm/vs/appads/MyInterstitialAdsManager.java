package com.norvonix.battery.alarm.vs.appads;

import android.app.Activity;

/**
 * The app's interstitial ad. The ad network itself is not part of this build: a plain stand-in
 * "loads" one ad when ads may show (AdNetworkClass), and showing it counts as shown and closed.
 */
public abstract class MyInterstitialAdsManager {

    private final boolean is_ad_loaded;

    public MyInterstitialAdsManager(Activity activity) {
        is_ad_loaded = AdNetworkClass.CanShowAds(activity);
    }

    public void ShowInterstitialAd(Activity activity) {
        if (is_ad_loaded) {
            onSuccessInterstitialAd();
        } else {
            onFailedInterstitialAd();
        }
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();
}
