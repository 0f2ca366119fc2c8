/*
 * Robolectric tests for InfoActivity and the Application's purchase handling. They check when the
 * ad-free purchase counts, how the confirm dialog behaves without a store, the consent row and its
 * reset, and the share, rate, privacy and licence rows. Purchases are built from JSON and
 * delivered straight to onPurchasesUpdated. Dialogs are answered through their yes button.
 */
package com.norvonix.battery.alarm.vs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.appizona.yehiahd.fastsave.FastSave;
import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.FireBaseInitializeApp;
import com.norvonix.battery.alarm.vs.R;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The ad-free and consent rows show only to unpaid users who installed the app from a store.
     */
    @Before
    public void setUp() {
        // Robolectric records no store installer, so the flag is forced here; the banner that the
        // first test expects depends on it too.
        FastSave.getInstance().saveBoolean("GOOGLE_PLAY_STORE_USER_ONLY", true);
    }

    private InfoActivity openInfo() {
        return Robolectric.buildActivity(InfoActivity.class).setup().get();
    }

    /**
     * Only the product id and the acknowledged flag vary; the billing library parses the JSON
     * itself.
     */
    private static List<Purchase> purchase(String product, boolean acknowledged) throws JSONException {
        return Collections.singletonList(new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":0,"
                + "\"acknowledged\":" + acknowledged + ",\"purchaseToken\":\"token\"}", "signature"));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Acts on whichever dialog opened last, so call it right after the click that shows one.
     */
    private static void clickYesOfLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_conform_btn_yes).performClick();
    }

    @Test
    public void purchaseResultsRemoveAdsOnlyWhenOwned() throws JSONException {
        InfoActivity info = openInfo();
        View adFree = info.findViewById(R.id.setting_rel_ad_free);
        assertEquals("1.0", ((TextView) info.findViewById(R.id.setting_txt_version)).getText().toString());
        assertEquals(View.VISIBLE, adFree.getVisibility());
        // An unpaid store user sees the one TextView that AdNetworkClass puts in the ad layout.
        assertEquals("Ad", ((TextView) ((ViewGroup) info.findViewById(R.id.ad_layout)).getChildAt(0)).getText());

        // A cancelled flow with a null list must neither fail nor count as a purchase.
        info.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        // Acknowledging needs the store, which answers nothing here.
        info.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, false));
        // Lets the acknowledge attempt run; an unacknowledged purchase leaves the ads in place.
        ShadowLooper.idleMainLooper();
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, adFree.getVisibility());

        // An acknowledged purchase of the right product removes ads at once and hides the row.
        info.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, true));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.GONE, adFree.getVisibility());
        // A fresh screen builds no banner, so its ad layout stays empty.
        assertEquals(0, ((ViewGroup) openInfo().findViewById(R.id.ad_layout)).getChildCount());

        // Clears the flag so the next call has to set it again.
        FastSave.getInstance().saveBoolean("REMOVE_ADS", false);
        // ITEM_ALREADY_OWNED with no purchase list is still taken as owning the product.
        openInfo().onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void appPurchaseListenerRemovesAdsOnlyForItsProduct() throws JSONException {
        // The Application is a purchase listener too, and it ignores purchases of any other
        // product id.
        FireBaseInitializeApp firebaseApp = (FireBaseInitializeApp) app;
        firebaseApp.onPurchasesUpdated(result(BillingResponseCode.OK), purchase("another_product", true));
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        firebaseApp.onPurchasesUpdated(result(BillingResponseCode.OK), purchase(EUGeneralHelper.REMOVE_ADS_PRODUCT_ID, true));
        assertTrue(FireBaseInitializeApp.IsAdPurchased());
    }

    @Test
    public void confirmingThePurchaseStartsNoFlowWithoutAStore() {
        InfoActivity info = openInfo();
        info.findViewById(R.id.setting_rel_ad_free).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickYesOfLatestDialog();
        // Runs the queued billing work; with no store connection, no purchase screen starts and
        // the row stays visible.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(info).getNextStartedActivity());
        assertFalse(FireBaseInitializeApp.IsAdPurchased());
        assertEquals(View.VISIBLE, info.findViewById(R.id.setting_rel_ad_free).getVisibility());
    }

    @Test
    public void consentRowShowsForEeaUsersAndResetClearsTheAnswer() {
        // The test sets the SIM country, and StartActivity turns the resulting consent status into
        // the EEA_USER flag that InfoActivity reads. A start screen is therefore built before each
        // InfoActivity.
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        telephony.setSimCountryIso("de");
        Robolectric.buildActivity(StartActivity.class).setup();
        InfoActivity info = openInfo();
        assertEquals(View.VISIBLE, info.findViewById(R.id.setting_rel_user_consent).getVisibility());

        info.findViewById(R.id.setting_rel_user_consent).performClick();
        clickYesOfLatestDialog();
        // The yes button resets the kept consent and confirms it with this toast.
        assertEquals("GDPR Consent reset successfully!", ShadowToast.getTextOfLatestToast());

        // Without the reset, the kept answer would still be the German one.
        telephony.setSimCountryIso("us");
        Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(View.GONE, openInfo().findViewById(R.id.setting_rel_user_consent).getVisibility());
    }

    @Test
    public void shareRatePrivacyAndLicencesOpen() {
        InfoActivity info = openInfo();
        info.findViewById(R.id.setting_rel_share_app).performClick();
        // The started intent is the chooser; the send intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The text ends with the package name appended to the store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.norvonix.battery.alarm.vs"));

        info.findViewById(R.id.setting_rel_rate_us).performClick();
        // Robolectric raises no ActivityNotFoundException here, so the market link is recorded,
        // not the web fallback.
        assertEquals("market://details?id=com.norvonix.battery.alarm.vs",
                shadowOf(info).getNextStartedActivity().getDataString());

        info.findViewById(R.id.setting_rel_privacy).performClick();
        Intent privacyIntent = shadowOf(info).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        // Each screen is built from the intent the previous one started, following the path a user
        // would take.
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacyIntent).setup().get();
        privacy.findViewById(R.id.btn_licenses).performClick();
        LicenseActivity licences = Robolectric.buildActivity(LicenseActivity.class,
                shadowOf(privacy).getNextStartedActivity()).setup().get();
        // The licences page is loaded into the WebView as data with a base URL; the test checks
        // that the text names two libraries.
        String html = shadowOf((WebView) licences.findViewById(R.id.license_web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("RoundedImageView"));
        assertTrue(html.contains("LicensesDialog"));
    }
}
