package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the consent SDK's consent information (see UserMessagingPlatform): privacy options
 * are required for a device in the European Economic Area, by its SIM country, else its locale's.
 * The answer is kept until reset() clears it.
 */
public class ConsentInformation {

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED, REQUIRED
    }

    private static final List<String> EEA_COUNTRIES = Arrays.asList("AT", "BE", "BG", "CY", "CZ",
            "DE", "DK", "EE", "ES", "FI", "FR", "GR", "HR", "HU", "IE", "IS", "IT", "LI", "LT", "LU",
            "LV", "MT", "NL", "NO", "PL", "PT", "RO", "SE", "SI", "SK");
    private static final String KEY_REQUIRED = "privacy_options_required";
    private final Context context;
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /**
     * This stub works the status out on the device from the SIM country, or the locale, and stores
     * it; the real SDK gives UNKNOWN until requestConsentInfoUpdate fetches it.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!preferences.contains(KEY_REQUIRED)) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String country = telephonyManager.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = Locale.getDefault().getCountry();
            }
            preferences.edit().putBoolean(KEY_REQUIRED,
                    EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT))).apply();
        }
        return preferences.getBoolean(KEY_REQUIRED, false)
                ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    public void reset() {
        preferences.edit().remove(KEY_REQUIRED).apply();
    }
}
