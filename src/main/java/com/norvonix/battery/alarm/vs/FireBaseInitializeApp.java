/*
 * Application class that sets up process-wide state at startup. onCreate logs an app-open
 * analytics event, initialises FastSave, splits a string from native code into seven ad ids stored
 * on EUGeneralHelper, saves whether the installer is one of six listed stores, and connects to
 * billing to sync a remove-ads flag. Other code reads the flags "GOOGLE_PLAY_STORE_USER_ONLY" and
 * "REMOVE_ADS" back from FastSave through IsGooglePlayUser and IsAdPurchased. Billing answers
 * arrive asynchronously, so until a callback saves a value IsAdPurchased returns whatever was
 * stored before, or false.
 */
package com.norvonix.battery.alarm.vs;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

public class FireBaseInitializeApp extends MultiDexApplication implements PurchasesUpdatedListener {
    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static FireBaseInitializeApp fire_base_app = null;

    public static synchronized FireBaseInitializeApp getInstance() {
        return fire_base_app;
    }

    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        fire_base_app = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,"OpenApp");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME,"App Open");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN,bundle);

        // Must run before every FastSave.getInstance() call below, including those in the catch
        // block and in the billing callbacks.
        FastSave.init(getApplicationContext());

        // Native code returns the ad ids joined by "::"
        String id = StringADMobCode();
        // Needs at least seven "::"-separated parts; with fewer, the indexing below throws during
        // startup, and parts after the seventh are ignored.
        String[] splitId = id.split("::");

        EUGeneralHelper.ad_mob_pub_id = splitId[0];
        EUGeneralHelper.ad_mob_app_id = splitId[1];
        EUGeneralHelper.ad_mob_banner_ad_id = splitId[2];
        EUGeneralHelper.ad_mob_banner_rectangle_ad_id = splitId[3];
        EUGeneralHelper.ad_mob_interstitial_ad_id = splitId[4];
        EUGeneralHelper.ad_mob_native_ad_id = splitId[5];
        EUGeneralHelper.ad_mob_app_open_ad_id = splitId[6];

        // If the installer lookup throws, the flag is saved as true rather than left unset.
        try {
            boolean google_user = isInstalledViaGooglePlay(getApplicationContext());
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", google_user);

        } catch (Exception e) {
            e.printStackTrace();
            FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
        }

        // Runs last and returns at once; the purchase flag is saved later from billing callbacks.
        CheckInAppPurchase();

    }
    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // MultiDex.install must follow super.attachBaseContext so the base context exists when
        // secondary dex files load.
        MultiDex.install(this);
    }

    /**
     * Installer package names that isInstalledVia accepts, compared case-insensitively.
     */
    private static String google_play_store_package = "com.android.vending";
    private static String samsung_store_package = "com.sec.android.app.samsungapps";
    private static String amazon_store_package = "com.amazon.venezia";
    private static String xiaomi_store_package = "com.xiaomi.market";
    private static String oppo_store_package = "com.oppo.market";
    private static String vivo_store_package = "com.vivo.appstore";


    /**
     * Delegates to isInstalledVia, so true means any of the six listed installers, not only the
     * first.
     */
    public static boolean isInstalledViaGooglePlay(Context context) {

        return isInstalledVia(context);

    }

    public static boolean isInstalledVia(Context context) {
        String packageNameOfStoreFromWhichAppWasInstalled = getInstallerPackageName(context);

        // No recorded installer gives false; the empty string from the lookup's error path matches
        // no name and also gives false.
        if (packageNameOfStoreFromWhichAppWasInstalled == null) {
            return false;
        }

        return (packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(google_play_store_package)
                || packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(samsung_store_package)
                || packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(amazon_store_package)
                || packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(xiaomi_store_package)
                || packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(oppo_store_package)
                || packageNameOfStoreFromWhichAppWasInstalled.equalsIgnoreCase(vivo_store_package));
    }

    private static String getInstallerPackageName(Context context) {
        try {
            String packageName = context.getPackageName();

            PackageManager packageManager = context.getPackageManager();

            // From API 30 the installer comes from InstallSourceInfo; below that, or if it is
            // null, the older getInstallerPackageName call is used.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo(packageName);
                if (installSourceInfo != null) {
                    return installSourceInfo.getInstallingPackageName();
                }
            }

            return packageManager.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Reached only when the package name lookup throws NameNotFoundException.
        return "";
    }

    public native String StringADMobCode();

    static {
        // Runs at class initialisation, before any instance exists, so the native method is bound
        // before onCreate calls it.
        System.loadLibrary("native-lib");
    }



    private static boolean is_ad_purchased = false;

    private static boolean is_google_user = false;

    /**
     * Reads the saved flag on every call and caches it in the field; false if never saved.
     */
    public static boolean IsGooglePlayUser() {
        is_google_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false);
        return is_google_user;

    }



    /**
     * Created in CheckInAppPurchase and shared by the setup callback and InAppPurchaseHandle, so
     * acknowledging needs CheckInAppPurchase to have run.
     */
    private static BillingClient mBillingClient = null;

    /**
     * Builds a client with pending one-time purchases enabled and this class as the purchase
     * listener, then queries owned in-app purchases once the connection is set up.
     */
    private void CheckInAppPurchase() {

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                try {
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                            // Searches the text of the whole purchase list for the product id;
                            // either branch overwrites the saved flag, so this query's result
                            // replaces earlier values.
                            if (list.toString().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {

                                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

                                Log.e("InitializeApp", "Ads Purchased.....");

                            }  else {
                                FastSave.getInstance().saveBoolean("REMOVE_ADS", false);

                                Log.e("InitializeApp", "Ads Not Purchased.....");
                            }

                        }
                    });

                } catch (Exception e) {
                    // Errors while building or sending the query are printed and leave REMOVE_ADS
                    // unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Reads the saved flag on every call; false until a billing path stores a value.
     */
    public static boolean IsAdPurchased() {
        is_ad_purchased = FastSave.getInstance().getBoolean("REMOVE_ADS", false);

        return is_ad_purchased;

    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

        // OK with a null list matches no branch, so nothing is saved.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            for (Purchase purchase : list) {

                InAppPurchaseHandle(purchase);
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

            Log.e("InitializeApp", "Ads Purchased.....");

        }

    }

    /**
     * Only PURCHASED state counts, so pending purchases are skipped. An unacknowledged purchase
     * sets the flag once acknowledgement returns OK, whatever its product; an acknowledged one
     * sets it only if its products include the remove-ads id.
     */
    private void InAppPurchaseHandle(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);

                    }
                }
            };

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                // Uses the static client created in CheckInAppPurchase.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

            } else {

                if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {

                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                }

            }
        }
    }
}
