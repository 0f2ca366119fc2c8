/*
 * Tracks a hash so shouldShow is true until onNotificationShow stores the current hash; it starts
 * at Integer.MIN_VALUE, which no call to onNotificationShow has stored yet.
 */
package com.norvonix.battery.alarm.vs;

import java.util.ArrayList;
import java.util.List;

public class NotificationWidgetUpdateTracker {
    private int lastNotificationHashCode = Integer.MIN_VALUE;

    public void onNotificationShow() {
        this.lastNotificationHashCode = calculateHashCode();
    }

    public boolean shouldShow() {
        return lastNotificationHashCode != calculateHashCode();
    }

    private int calculateHashCode() {
        List<String> str = new ArrayList<>();

        System.out.println(str.hashCode());

        return str.hashCode();
    }

}
