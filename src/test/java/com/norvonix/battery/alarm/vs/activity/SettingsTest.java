/*
 * Robolectric tests of the settings screens, run against a real app context. They check that the
 * switches and the battery-percentage dialog save to SharedPreferences and are read back by a
 * fresh activity. They check that the sound picker lists audio from an in-memory provider
 * registered as the media store, previews a track and returns the chosen path. They also check
 * that the music-volume seek bar drives its audio stream and that a tapped theme is saved and
 * reused by the alarm screen. Each test builds its own activities, and setUp gives every test a
 * new, empty provider.
 */
package com.norvonix.battery.alarm.vs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.battery.alarm.vs.PreferenceClass;
import com.norvonix.battery.alarm.vs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application context, so preferences and system services read here are the
     * same ones the activities under test write to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The device's media store: the external audio table, queried as the app asks.
     */
    public static class DeviceMedia extends ContentProvider {
        /**
         * An in-memory database, since SQLiteDatabase.create(null) has no file; rows live only as
         * long as this provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match MediaStore's _id, _data, title, duration and _size, so the
            // app's projections and selections against MediaStore.Audio.Media work here unchanged.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, duration INTEGER, _size INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored and every query goes to the one audio table, with no grouping;
            // sort order and selection pass straight through from the caller.
            return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("audio", null, values);
            // Hands back the table uri it was given, not a uri for the new row.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is deleted or updated; both return 0 rows changed.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registering under MediaStore.AUTHORITY makes EXTERNAL_CONTENT_URI resolve to this
        // provider, so the app reads whatever addAudio inserted.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // Runs AsyncTask work on the calling thread, so background loading finishes before the
        // test goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Leaves _id to the INTEGER PRIMARY KEY and _size null; duration is in milliseconds.
     */
    private void addAudio(String title, String path, int duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int backgroundRes(View row, int id) {
        // The shadow records which drawable resource the background was inflated from, so it can
        // be compared with R.drawable ids.
        return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Takes the first child of the content frame, the root of the activity's layout, and expects
     * its background to be a plain ColorDrawable.
     */
    static int alarmBackground(Activity alarm) {
        return ((ColorDrawable) ((ViewGroup) alarm.findViewById(android.R.id.content)).getChildAt(0)
                .getBackground()).getColor();
    }

    @Test
    public void switchesAndPercentagePersist() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) setting.findViewById(R.id.sw_vibrate)).setChecked(true);
        ((SwitchCompat) setting.findViewById(R.id.sw_silent)).setChecked(true);
        // Opening the percentage dialog; its seek bar starts at the default of 15 with a range up
        // to 100.
        setting.findViewById(R.id.ll_batteryPer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar percentage = dialog.findViewById(R.id.range_seekbar);
        assertEquals(15, percentage.getProgress());
        assertEquals(100, percentage.getMax());
        percentage.setProgress(30);
        // Read straight after setProgress, so the listener must save battery_value at once rather
        // than on dialog close.
        assertEquals(30, app.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE).getInt("battery_value", 0));
        assertEquals("30", ((TextView) dialog.findViewById(R.id.txt_battery_perc)).getText().toString());

        // A new activity instance, so these values can only come from the stored preferences.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.sw_vibrate)).isChecked());
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.sw_silent)).isChecked());
        reopened.findViewById(R.id.ll_batteryPer).performClick();
        assertEquals(30, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.range_seekbar)).getProgress());
        ((SwitchCompat) reopened.findViewById(R.id.sw_vibrate)).setChecked(false);
        // The default passed is true, so reading false proves a stored false rather than a missing
        // key.
        assertFalse(app.getSharedPreferences("vibrate_pref", Context.MODE_PRIVATE).getBoolean("isVibrate", true));
    }

    @Test
    public void soundChoiceListsTheDeviceAudioAndSavesTheTappedOne() {
        // 65000 ms is 1:05 and 125000 ms is 2:05.
        addAudio("Apple", "/sdcard/Music/apple.mp3", 65000);
        addAudio("Zebra", "/sdcard/Music/zebra.mp3", 125000);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.ll_songlist).performClick();
        ShadowActivity.IntentForResult request = shadowOf(setting).getNextStartedActivityForResult();
        // The picker is opened for a result with request code 101, which the result delivered
        // below must match.
        assertEquals(101, request.requestCode);

        ActivityController<MusicListActivity> listScreen = Robolectric.buildActivity(MusicListActivity.class, request.intent).setup();
        MusicListActivity list = listScreen.get();
        // Runs posted main-thread work so the RecyclerView has laid out and bound its rows.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list.findViewById(R.id.recyclerview_audio_list);
        // Zebra, inserted second, is expected at position 0 and Apple at position 1.
        View zebra = rows.findViewHolderForAdapterPosition(0).itemView;
        View apple = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Zebra", text(zebra, R.id.song_title));
        // 125000 ms is 125 s, that is 0 h 2 min 5 s, shown as 00:02:05.
        assertEquals("00:02:05", text(zebra, R.id.txt_time));
        assertEquals("Apple", text(apple, R.id.song_title));
        assertEquals(View.GONE, list.findViewById(R.id.txt_no_data).getVisibility());

        // Gives the shadow player a 125000 ms duration and no preparation delay for this path, so
        // the preview can load and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/Music/zebra.mp3"),
                new ShadowMediaPlayer.MediaInfo(125000, 0));
        // The first tap starts the preview and shows the pause icon; the second tap pauses it and
        // shows the play icon again.
        zebra.findViewById(R.id.rl_play_pause).performClick();
        assertTrue(list.musicAdapter.mp.isPlaying());
        assertEquals(R.drawable.ic_music_pause, backgroundRes(zebra, R.id.img_play_pause));
        zebra.findViewById(R.id.rl_play_pause).performClick();
        assertFalse(list.musicAdapter.mp.isPlaying());
        assertEquals(R.drawable.ic_music_play, backgroundRes(zebra, R.id.img_play_pause));

        // Chosen while its preview plays: the preview ends with the list.
        zebra.findViewById(R.id.rl_play_pause).performClick();
        // Tapping the row itself picks the song and finishes the list screen.
        zebra.performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not run the lifecycle on its own; destroy is what takes the player to
        // END, the state after release.
        listScreen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(list.musicAdapter.mp).getState());
        // Hands the list's result back to the settings screen by hand, with the original request
        // intent, since Robolectric does not route results between activities.
        shadowOf(setting).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("/sdcard/Music/zebra.mp3",
                app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("url", null));
        // The toast shows only the file name taken from the saved path.
        assertEquals("Select Song: zebra.mp3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundListWithoutAudioShowsNoData() {
        // Built without an intent and with the provider empty, so the query returns no rows.
        MusicListActivity list = Robolectric.buildActivity(MusicListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_no_data).getVisibility());
    }

    @Test
    public void volumeSeekBarSetsItsStream() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Set before the screen is built, so the seek bar's starting progress of 3 must come from
        // the stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        SetRingActivity volumes = Robolectric.buildActivity(SetRingActivity.class).setup().get();
        SeekBar music = volumes.findViewById(R.id.music);
        assertEquals(3, music.getProgress());
        music.setProgress(7);
        // setProgress triggers the listener, which writes the new level to STREAM_MUSIC.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tappedThemeIsSavedShownSelectedAndOpensItsAlarmLayout() {
        ThemesActivity themes = Robolectric.buildActivity(ThemesActivity.class).setup().get();
        RecyclerView grid = themes.findViewById(R.id.recyclerview_themes);
        assertEquals(10, grid.getAdapter().getItemCount());
        // Taps the name view of position 2, the third theme.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.name).performClick();
        // Lets the adapter's refresh run before the selection icons are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(2, PreferenceClass.get_backgroundpos(app));
        // Only the tapped row shows selected_icon; row 0, the others' example, shows not_select.
        assertEquals(R.drawable.selected_icon, backgroundRes(grid.findViewHolderForAdapterPosition(2).itemView, R.id.img_selection));
        assertEquals(R.drawable.not_select, backgroundRes(grid.findViewHolderForAdapterPosition(0).itemView, R.id.img_selection));

        // A fresh alarm screen reads saved position 2 and is expected to show color theme3.
        StopRingtoneActivity alarm = Robolectric.buildActivity(StopRingtoneActivity.class).setup().get();
        assertEquals(app.getColor(R.color.theme3), alarmBackground(alarm));
    }
}
