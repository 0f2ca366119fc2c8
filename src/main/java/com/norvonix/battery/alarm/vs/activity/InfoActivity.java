/*
 * Settings and info screen that shows the app version and offers rows for removing ads by in-app
 * purchase, resetting consent, sharing, rating and opening the privacy policy. On creation it
 * builds the billing client, starts its connection and at once queries owned purchases, which sets
 * the "REMOVE_ADS" flag in FastSave when the remove-ads product is found. A purchase runs from
 * ConformPurchaseDialog through InAppPurchase and launchBillingFlow; the result comes back to
 * onPurchasesUpdated, and then to handlePurchase, which acknowledges it and hides the ad-free and
 * consent rows. Each onResume decides between loading a banner and hiding those rows. State shared
 * with other code lives in FastSave flags, the static info_activity and
 * EUGeneralHelper.is_show_open_ad.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.espresso.core.internal.deps.guava.collect.ImmutableList;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.norvonix.battery.alarm.vs.EUGeneralClass;
import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.FireBaseInitializeApp;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;

import java.util.List;

/**
 * Implementing PurchasesUpdatedListener lets the billing client built with setListener(this)
 * deliver purchase results to onPurchasesUpdated.
 */
public class InfoActivity extends AppCompatActivity implements PurchasesUpdatedListener {


    /**
     * Assigned in SetView, so it holds the instance of this screen that is open, until onDestroy.
     */
    public static Activity info_activity;
    RelativeLayout rel_ad_free, rel_user_consent, rel_share_app, rel_rate_us, rel_privacy;
    View view_below_ad_free, view_below_user_consent;
    TextView txt_version_name;
    /**
     * Filled from the "EEA_USER" FastSave flag in CheckUMPUser, with false as the default when the
     * flag was never saved.
     */
    boolean is_eea_user = false;
    /**
     * Used by the reset dialog; it is assigned in both SetView and CheckUMPUser.
     */
    ConsentInformation mConsentInformation;
    /**
     * Built in InAppBillingSetup and then used by InAppPurchase, queryPurchases and
     * handlePurchase, so SetView must run before any of them.
     */
    private BillingClient mBillingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }


    /**
     * All setup is inside one try block, so an exception stops the remaining steps; for example,
     * if getPackageInfo throws, none of the row click listeners get attached.
     */
    private void SetView() {
        try {
            setContentView(R.layout.activity_info);
            info_activity = this;
            // This shared flag is set true again in BackScreen; LicenseActivity sets it false
            // while it is open.
            EUGeneralHelper.is_show_open_ad = true;
            mConsentInformation = UserMessagingPlatform.getConsentInformation(InfoActivity.this);
            // Billing is set up before the views are looked up, and its purchase query only writes
            // the FastSave flag, so it never touches the row fields.
            InAppBillingSetup();

            rel_ad_free = findViewById(R.id.setting_rel_ad_free);
            rel_user_consent = findViewById(R.id.setting_rel_user_consent);
            rel_share_app = findViewById(R.id.setting_rel_share_app);
            rel_rate_us = findViewById(R.id.setting_rel_rate_us);
            rel_privacy = findViewById(R.id.setting_rel_privacy);
            view_below_ad_free = findViewById(R.id.setting_view_2);
            view_below_user_consent = findViewById(R.id.setting_view_3);
            txt_version_name = findViewById(R.id.setting_txt_version);

            // Must come after the findViewById calls, because it changes the visibility of
            // rel_user_consent and its separator.
            CheckUMPUser();

            // Flags 0 request only the basic package info, which is enough for versionName.
            PackageInfo packageInfo = InfoActivity.this.getPackageManager().getPackageInfo(InfoActivity.this.getPackageName(), 0);
            String version_name = packageInfo.versionName;
            txt_version_name.setText(version_name);

            rel_ad_free.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConformPurchaseDialog();
                }
            });

            rel_user_consent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConformResetDialog();
                }
            });

            rel_share_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralClass.ShareApp(InfoActivity.this);
                }
            });

            rel_rate_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EUGeneralClass.RateApp(InfoActivity.this);
                }
            });

            rel_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivacyPolicyScreen();
                }
            });
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Shows the consent row and its separator only when the saved "EEA_USER" flag is true.
     * HideViews can later hide them again regardless of this flag.
     */
    private void CheckUMPUser() {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(InfoActivity.this);
        is_eea_user = FastSave.getInstance().getBoolean("EEA_USER", false);
        if (is_eea_user == false) {
            rel_user_consent.setVisibility(View.GONE);
            view_below_user_consent.setVisibility(View.GONE);
        } else {
            rel_user_consent.setVisibility(View.VISIBLE);
            view_below_user_consent.setVisibility(View.VISIBLE);
        }
    }

    private void PrivacyPolicyScreen() {
        Intent intent = new Intent(InfoActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /**
     * Reuses the dialog_rate layout and replaces its header, message and button texts with the
     * reset wording.
     */
    public void ConformResetDialog() {
        final Dialog conform_dialog = new Dialog(InfoActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button buttonYes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button buttonNo = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialog_conform_txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_conform_txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        dialog_conform_txt_header.setText("Reset GDPR Consent");
        dialog_conform_txt_message.setText("This will reset the state of the GDPR Consent so that you can simulate a user's first install experience.\nAre you sure you want to reset?");
        buttonYes.setText("Reset");
        buttonNo.setText("Cancel");

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset and the success toast only happen when consent info was obtained; the
                // dialog closes in either case.
                if (mConsentInformation != null) {
                    mConsentInformation.reset();
                    EUGeneralClass.ShowSuccessToast(InfoActivity.this, "GDPR Consent reset successfully!");
                }
                conform_dialog.dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }


    /**
     * Pending purchases are enabled for one-time products. The listener passed here sends purchase
     * updates to onPurchasesUpdated. Both connection callbacks are empty, so nothing reacts to
     * setup finishing or to a disconnect.
     */
    private void InAppBillingSetup() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases(pendingPurchasesParams).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Runs right after startConnection returns, inside the same call.
        queryPurchases();
    }

    /**
     * Uses the same dialog_rate layout as the reset dialog. The Yes button catches and prints any
     * exception from InAppPurchase, then dismisses the dialog either way.
     */
    private void ConformPurchaseDialog() {
        final Dialog conform_dialog = new Dialog(InfoActivity.this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        final Button buttonYes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        final Button buttonNo = conform_dialog.findViewById(R.id.dialog_conform_btn_no);
        TextView dialog_conform_txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView dialog_conform_txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        dialog_conform_txt_header.setText("In-App Purchase");
        dialog_conform_txt_message.setText("With purchasing this item all ads from application will be removed.");
        buttonYes.setText("Purchase");
        buttonNo.setText("Cancel");

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InAppPurchase();
                } catch (Exception err) {
                    err.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();
            }
        });
        conform_dialog.show();
    }

    /**
     * Asks for details of the single INAPP product REMOVE_ADS_PRODUCT_ID, then starts the billing
     * flow for the details that match. If no details come back, the loop does nothing and the user
     * sees no response.
     */
    private void InAppPurchase() {
        ImmutableList<QueryProductDetailsParams.Product> productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // The response code is not checked; the loop relies only on the returned list, and
                // the id comparison keeps only the remove-ads product.
                for (ProductDetails mProductDetails : list) {
                    String pId = mProductDetails.getProductId();
                    if (EUGeneralHelper.REMOVE_ADS_PRODUCT_ID.equals(pId)) {
                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                ImmutableList.of(
                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                .setProductDetails(mProductDetails)
                                                .build()
                                );

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        // The result is delivered through onPurchasesUpdated
                        mBillingClient.launchBillingFlow(InfoActivity.this, billingFlowParams);
                    }
                }
            }
        });

    }

    /**
     * Restores the remove-ads state for purchases that already exist. It can only set "REMOVE_ADS"
     * to true and never clears it. It does not hide any views itself.
     */
    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        mBillingClient.queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                        // A null list returns early and an empty list skips the loop; in both
                        // cases the saved flag is left as it was.
                        if (list == null) {
                            return;
                        } else {
                            if (!list.isEmpty()) {
                                for (Purchase purchase : list) {
                                    if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * An OK result with a list sends each purchase to handlePurchase. USER_CANCELED is ignored.
     * ITEM_ALREADY_OWNED marks ads as removed and hides the rows straight away. Any other response
     * code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Nothing to do when the user cancels
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            HideViews();
        }
    }

    /**
     * Only purchases in the PURCHASED state are handled, so pending ones are skipped. An
     * unacknowledged purchase is acknowledged first, and the flag is set only when that
     * acknowledgement returns OK. An acknowledged purchase sets the flag only if it contains the
     * remove-ads product.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // Logs the acknowledgement response code and debug message under the tag
                    // "result".
                    Log.e("result", billingResult.getResponseCode() + "::" + billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                        HideViews();
                    }
                }
            };

            // This branch does not check the product id; any purchase still waiting for
            // acknowledgement leads to the flag being set on an OK response.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else if (purchase.getProducts().contains(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID)) {
                FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                HideViews();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume means the screen reacts to purchase or connection changes
        // made while it was in the background.
        AdMobConsent();
    }

    /**
     * A banner loads only when the ad is not purchased, the device is online and IsGooglePlayUser
     * returns true. Every other case calls HideViews. For example, a purchased app hides the rows,
     * and so does an unpurchased app that is offline.
     */
    private void AdMobConsent() {
        boolean isPurchased=FireBaseInitializeApp.IsAdPurchased();
        if (!isPurchased) {
            boolean isOnline = EUGeneralClass.isOnline(InfoActivity.this);
            if (isOnline) {
                boolean is_present = FireBaseInitializeApp.IsGooglePlayUser();
                if (is_present) {
                    LoadBannerAd();
                } else {
                    HideViews();
                }
            }else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void LoadBannerAd() {
        // The banner is placed into the ad_layout container of this screen's layout.
        AdNetworkClass.ShowBannerAd(InfoActivity.this,
                InfoActivity.this.findViewById(R.id.ad_layout));
    }

    /**
     * Hides the ad-free and consent rows together with their separators, which overrides the
     * consent visibility chosen in CheckUMPUser.
     */
    private void HideViews() {
        rel_ad_free.setVisibility(View.GONE);
        view_below_ad_free.setVisibility(View.GONE);

        rel_user_consent.setVisibility(View.GONE);
        view_below_user_consent.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The super call already finishes the activity; BackScreen then resets the open-ad flag
        // and calls finish again.
        super.onBackPressed();
        BackScreen();
    }

    @Override
    protected void onDestroy() {
        // Clearing the static reference before super.onDestroy keeps it from pointing to a
        // destroyed screen.
        info_activity = null;
        super.onDestroy();
    }

    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
