/*
 * Lists ten numbered themes in a three-column grid through ThemeAdapter; the back image finishes
 * the screen.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.WallpapersData;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm-screen themes. The chosen position picks the layout in StopRingtoneActivity.
 */
public class ThemesActivity extends AppCompatActivity {

    /**
     * StopRingtoneActivity has a layout for positions 0 to 9 only: theme1 to theme10.
     */
    private static final int THEME_COUNT = 10;
    ImageView img_back;
    RecyclerView recyclerview_themes;
    /**
     * Filled once in onCreate; a recreated screen starts from a new empty list.
     */
    List<WallpapersData> wallpaperList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        img_back = findViewById(R.id.img_back);
        recyclerview_themes = findViewById(R.id.recyclerview_themes);

        // Theme numbers run 1 to 10 while adapter positions run 0 to 9, so position 3 holds theme
        // 4.
        for (int theme = 1; theme <= THEME_COUNT; theme++) {
            wallpaperList.add(new WallpapersData(theme));
        }
        // Three columns give four rows for ten themes: three full rows and one with a single item.
        recyclerview_themes.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerview_themes.setAdapter(new ThemeAdapter(wallpaperList, this));

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
