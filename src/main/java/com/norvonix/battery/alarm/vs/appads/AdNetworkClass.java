package com.norvonix.battery.alarm.vs.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.battery.alarm.vs.EUGeneralClass;
import com.norvonix.battery.alarm.vs.FireBaseInitializeApp;

/**
 * The app's ad layer. The ad network itself is not part of this build: a plain stand-in puts one
 * placeholder view marked "Ad" where its banner would show.
 */
public class AdNetworkClass {

    /**
     * Ads show only to users who have not removed them, installed the app from a store and are
     * online.
     */
    static boolean CanShowAds(Activity activity) {
        return !FireBaseInitializeApp.IsAdPurchased() && FireBaseInitializeApp.IsGooglePlayUser()
                && EUGeneralClass.isOnline(activity);
    }

    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        if (!CanShowAds(activity)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        ad_layout.removeAllViews();
        ad_layout.addView(banner);
        ad_layout.setVisibility(View.VISIBLE);
    }
}
