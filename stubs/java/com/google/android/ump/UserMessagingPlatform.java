package com.google.android.ump;

import android.content.Context;

/**
 * Stand-in for Google's User Messaging Platform (the consent SDK), which no registry here serves.
 */
public class UserMessagingPlatform {

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }
}
