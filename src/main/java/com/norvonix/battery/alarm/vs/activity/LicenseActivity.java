/*
 * Shows the app's open-source license notices in a WebView. It parses the raw notices XML with the
 * LicensesDialog library, turns it into styled HTML and loads that HTML as in-memory data. A
 * loading dialog opens before the load starts and closes when the page reports full progress or
 * when the user goes back. EUGeneralHelper.is_show_open_ad stays false while this screen is open
 * and is set true again on leaving.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.R;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.NoticesHtmlBuilder;
import de.psdev.licensesdialog.NoticesXmlParser;
import de.psdev.licensesdialog.model.Notices;

public class LicenseActivity extends Activity{

    /**
     * Set to R.raw.notices in GetLicenseText before the notices are parsed.
     */
    private Integer mRawNoticesId;
    /**
     * Replaced each time ShowLoadingDialog runs.
     */
    private Dialog loading_dialog;
    /**
     * The message view inside the current loading dialog; its text comes from the argument of
     * ShowLoadingDialog.
     */
    private TextView loading_dialog_message;
    String dialog_message="Fetching License";
    protected WebView license_web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SetView();
    }

    private void SetView(){
        setContentView(R.layout.activity_license);
        EUGeneralHelper.is_show_open_ad = false;
        // The dialog is shown before the WebView is set up, so it covers parsing and page loading.
        ShowLoadingDialog(dialog_message);
        license_web_view=findViewById(R.id.license_web_view);
        license_web_view.setWebViewClient(new MyWebViewClient());
        // Clears the cache, turns off the wide viewport, fits content with overview mode and
        // enables pinch zoom with the built-in controls.
        license_web_view.clearCache(true);
        license_web_view.getSettings().setUseWideViewPort(false);
        license_web_view.getSettings().setLoadWithOverviewMode(true);
        license_web_view.getSettings().setSupportZoom(true);
        license_web_view.getSettings().setBuiltInZoomControls(true);
        GetLicenseText();
    }

    /**
     * Passes false for both full license text and the library's own license, so the page lists
     * only the notices from the raw file, with the style from notices_default_style.
     */
    private void GetLicenseText(){
        mRawNoticesId=R.raw.notices;
        Notices notices=getNotices(LicenseActivity.this, mRawNoticesId);
        String htmlText= getLicensesText(LicenseActivity.this, notices, false, false,
                getResources().getString(R.string.notices_default_style));
        license_web_view.loadDataWithBaseURL(null,htmlText,"text/html","utf-8",null);
    }

    /**
     * Checks that the id names a "raw" resource before parsing it. Any failure, including that
     * type check, is rethrown wrapped in an IllegalStateException, which ends onCreate with a
     * crash.
     */
    private static Notices getNotices(final Context context, final int rawNoticesId) {
        try {
            final Resources resources = context.getResources();
            if(!("raw").equals(resources.getResourceTypeName(rawNoticesId))) {
                throw new IllegalStateException("not a raw resource");
            }
            return NoticesXmlParser.parse(resources.openRawResource(rawNoticesId));
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When includeOwnLicense is true, the library's own notice is added to the list passed in, so
     * the caller's Notices object changes.
     */
    private static String getLicensesText(final Context context, final Notices notices,
                                          final boolean showFullLicenseText, final boolean includeOwnLicense, final String stylesheet) {
        try {
            if(includeOwnLicense) {
                notices.getNotices().add(LicensesDialog.LICENSES_DIALOG_NOTICE);
            }
            return NoticesHtmlBuilder.create(context)
                    .setShowFullLicenseText(showFullLicenseText)
                    .setNotices(notices)
                    .setStyle(stylesheet)
                    .build();
        } catch(Exception e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Each call creates a new dialog and replaces the field, so only the most recent dialog can
     * later be dismissed through it.
     */
    private void ShowLoadingDialog(String message){
        loading_dialog = new Dialog(LicenseActivity.this, R.style.TransparentBackground);
        loading_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading_dialog.setContentView(R.layout.dialog_loading);
        loading_dialog_message=loading_dialog.findViewById(R.id.dialog_loading_txt_message);
        loading_dialog_message.setText(message);
        loading_dialog.show();

    }

    /**
     * The null and isShowing checks let this run from both onPageFinished and BackScreen; a second
     * call does nothing.
     */
    private void DismissLoadingDialog(){
        if(loading_dialog!=null){
            if(loading_dialog.isShowing()){
                loading_dialog.dismiss();
            }
        }
    }

    /**
     * super is not called; BackScreen does the finishing after closing the dialog.
     */
    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
        DismissLoadingDialog();
        finish();

    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning true after loadUrl keeps every link inside this same WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            // The dialog closes only when progress reaches 100; otherwise it stays until the user
            // goes back.
            if(license_web_view.getProgress()==100){
                DismissLoadingDialog();
            }

        }

    }
}
