/*
 * Callback an adapter invokes with the tapped view and its position.
 */
package com.norvonix.battery.alarm.vs.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
