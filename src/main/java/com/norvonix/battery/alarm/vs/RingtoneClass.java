/*
 * Holds one audio item's metadata; strings start empty, ids and thumbnail null, and duration 0
 * until a caller fills the public fields.
 */
package com.norvonix.battery.alarm.vs;

import android.graphics.Bitmap;

public class RingtoneClass {

    public Long audio_id = null;
    public String audio_artist = "";

    public String audio_title = "";

    public String audio_path = "";

    public String audio_display_name = "";

    public int audio_duration = 0;

    public Long audio_album_id = null;

    public String audio_album = "";

    public String audio_composer = "";

    public Bitmap audio_thumbnail_bitmap = null;

}
