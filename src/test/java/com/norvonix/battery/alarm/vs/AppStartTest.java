/*
 * Checks what the Application does at start under Robolectric. It checks that the seven ad ids are
 * filled, that the ad-free flag is cleared, and that the store-user flag follows the recorded
 * installer.
 */
package com.norvonix.battery.alarm.vs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.appizona.yehiahd.fastsave.FastSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startFillsAdIdsAndLeavesTheUserUnpaid() {
        // Lets any work the Application queued on the main looper run before the asserts.
        ShadowLooper.idleMainLooper();
        // The expected values are listed in the same order as the fields on the right.
        assertArrayEquals(new String[]{"pub-placeholder", "app-placeholder", "banner-placeholder",
                        "banner-rectangle-placeholder", "interstitial-placeholder", "native-placeholder",
                        "app-open-placeholder"},
                new String[]{EUGeneralHelper.ad_mob_pub_id, EUGeneralHelper.ad_mob_app_id,
                        EUGeneralHelper.ad_mob_banner_ad_id, EUGeneralHelper.ad_mob_banner_rectangle_ad_id,
                        EUGeneralHelper.ad_mob_interstitial_ad_id, EUGeneralHelper.ad_mob_native_ad_id,
                        EUGeneralHelper.ad_mob_app_open_ad_id});
        // Written by the owned-purchase query, which finds nothing without a store.
        assertFalse(FastSave.getInstance().getBoolean("REMOVE_ADS", true));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        // The test environment records no installer, so the app does not count as a store install.
        assertFalse(FireBaseInitializeApp.IsGooglePlayUser());
    }

    @Test
    public void storeFlagFollowsTheInstaller() {
        FireBaseInitializeApp app = (FireBaseInitializeApp) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.sec.android.app.samsungapps");
        // onCreate is run again by hand, so the flag is recomputed from the new installer.
        app.onCreate();
        assertTrue(FireBaseInitializeApp.IsGooglePlayUser());

        // An unknown installer package clears the flag that the previous run set.
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, "com.example.sideload");
        app.onCreate();
        assertFalse(FireBaseInitializeApp.IsGooglePlayUser());
    }
}
