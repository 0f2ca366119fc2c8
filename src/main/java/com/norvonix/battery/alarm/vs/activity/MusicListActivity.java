/*
 * Loads the device's audio files on a background task and shows them in a vertical RecyclerView
 * through a MusicAdapter, or shows an empty-state text when none are found. onCreate sets up the
 * views and then starts AsyncTaskRunner. Its doInBackground fills the static audio_array, and its
 * onPostExecute reads that list on the UI thread to decide between showing the list and showing
 * the empty text. The static song_list_activity points at this screen from onCreate until
 * onDestroy clears it. Back navigation goes through onBackPressed, which hands off to the
 * interstitial manager when one exists and otherwise closes through BackScreen.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.battery.alarm.vs.EUGeneralHelper;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.RingtoneClass;
import com.norvonix.battery.alarm.vs.appads.AdNetworkClass;
import com.norvonix.battery.alarm.vs.appads.MyInterstitialAdsManager;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends AppCompatActivity {

    TextView txt_empty;
    MusicAdapter musicAdapter;
    ImageView img_back;
    Animation objAnimation;
    /**
     * Static, so other classes can reach it. The background task replaces it on each load, and it
     * stays null until the first query finishes.
     */
    public static List<RingtoneClass> audio_array;
    /**
     * Set in onCreate and cleared in onDestroy, so a non-null value means an instance of this
     * screen has been created and not yet destroyed.
     */
    public static Activity song_list_activity;
    RecyclerView recyclerview_audio_list;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);

        song_list_activity = this;

        EUGeneralHelper.is_show_open_ad = true;
        // Built during onCreate, so onBackPressed normally finds the manager non-null and takes
        // the interstitial branch.
        LoadInterstitialAd();

        objAnimation = AnimationUtils.loadAnimation(MusicListActivity.this, R.anim.viewpush);
        img_back = findViewById(R.id.img_back);
        recyclerview_audio_list = findViewById(R.id.recyclerview_audio_list);
        txt_empty = findViewById(R.id.txt_no_data);
        // Stays hidden until the query result is known. onPostExecute shows it only when the list
        // comes back empty.
        txt_empty.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview_audio_list.setLayoutManager(linearLayoutManager);

        // The media query runs off the UI thread, and the list becomes visible only once
        // onPostExecute has run.
        new AsyncTaskRunner().execute();

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private class AsyncTaskRunner extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the list while the query runs, so nothing is shown until the result arrives.
            recyclerview_audio_list.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Writes the static field from the worker thread. onPostExecute runs after this
            // returns, so it reads the new list.
            audio_array = listAllAudio(MusicListActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty result, for example a count of 0 on a device with no audio, shows the empty
            // text and never builds an adapter. onDestroy checks for that case before releasing
            // the adapter's player.
            if (audio_array.size() > 0) {
                txt_empty.setVisibility(View.GONE);
                recyclerview_audio_list.setVisibility(View.VISIBLE);
                musicAdapter = new MusicAdapter(MusicListActivity.this, audio_array);
                recyclerview_audio_list.setAdapter(musicAdapter);
            } else {
                recyclerview_audio_list.setVisibility(View.INVISIBLE);
                txt_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Turns every row of the external audio query into a RingtoneClass with id, title, duration
     * and path. The context parameter is not used; the activity's own resolver is used instead.
     */
    private ArrayList<RingtoneClass> listAllAudio(Context context) {
        Uri songUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] Projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        // DESC orders titles from Z to A, so "Zebra" comes before "Apple" in the returned list.
        String sortOrder = MediaStore.Audio.Media.TITLE + " DESC";

        ContentResolver contentResolver = getContentResolver();
        Cursor cursor = contentResolver.query(songUri, Projection, null, null, sortOrder);
        ArrayList<RingtoneClass> audio_list = new ArrayList<>();
        audio_list.clear();
        // Rows are read by absolute position from 0 to count - 1, and each column index is looked
        // up by name on every row. SIZE is projected but never read.
        int count = cursor.getCount();
        for (int index = 0; index < count; index++) {
            cursor.moveToPosition(index);
            String audio_file_path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            long audio_id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String audio_title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            int audio_duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));

            RingtoneClass ringtone = new RingtoneClass();
            ringtone.audio_id = audio_id;
            ringtone.audio_title = audio_title;
            ringtone.audio_duration = audio_duration;
            ringtone.audio_path = audio_file_path;
            audio_list.add(ringtone);
        }
        // Closes the cursor after the loop so it is released before the list is handed back.
        cursor.close();
        return audio_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again whenever the user returns to this
        // screen.
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(MusicListActivity.this, findViewById(R.id.ad_layout));
    }

    private void LoadInterstitialAd() {
        // On success the screen closes through BackScreen and the shared interstitial flag is
        // cleared. On failure the flag is set to true, and SettingActivity.onBackPressed checks
        // that flag before it tries its own interstitial.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            public void onSuccessInterstitialAd() {
                BackScreen();
                EUGeneralHelper.is_show_interstitial_ad = false;
            }

            public void onFailedInterstitialAd() {
                EUGeneralHelper.is_show_interstitial_ad = true;
            }
        };
    }

    @Override
    public void onBackPressed() {
        if (interstitialAdManager != null) {
            interstitialAdManager.ShowInterstitialAd(MusicListActivity.this);
        } else {
            BackScreen();
            EUGeneralHelper.is_show_interstitial_ad = true;
        }
        // super.onBackPressed runs after either branch. The (0, 0) override removes the default
        // exit animation.
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        song_list_activity = null;
        // A preview still playing ends with the list
        if (musicAdapter != null) {
            // Reached only when an adapter was built, which means the query returned at least one
            // row.
            musicAdapter.mp.release();
        }
        super.onDestroy();
    }

    /**
     * Common exit path: sets the open-ad flag, finishes the activity and turns off the transition
     * animation.
     */
    private void BackScreen() {
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }
}
