/*
 * Carries a single public int, set by its only constructor.
 */
package com.norvonix.battery.alarm.vs;

public class WallpapersData {
    public int name;

    public WallpapersData(int name) {
        this.name = name;
    }
}
