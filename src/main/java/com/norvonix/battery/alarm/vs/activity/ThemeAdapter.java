/*
 * Lists selectable themes in a RecyclerView, one row per position, with a thumbnail, a name and a
 * selected or unselected marker. The row count comes from wallpaperList.size(), while thumbnails
 * and names come from two fixed 20-entry arrays indexed by position. Tapping a thumbnail stores
 * that position through PreferenceClass and in default preferences ("wall" for the position,
 * "wallpaper" for the thumbnail's drawable id). It then rebinds every row so the marker moves to
 * the new choice.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.norvonix.battery.alarm.vs.PreferenceClass;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.WallpapersData;

import java.util.List;

public class ThemeAdapter extends
        RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {
 List<WallpapersData> wallpaperList;

    Context mContext;
    SharedPreferences mPreferences;
    SharedPreferences.Editor editor;
    /**
     * Drawable id of the thumbnail picked in the latest click.
     */
    int id;

   /**
    * Twenty thumbnails indexed by row position; entry i is thumb_(i+1).
    */
   int wallpaper[] = {R.drawable.thumb_1,R.drawable.thumb_2,R.drawable.thumb_3,R.drawable.thumb_4,R.drawable.thumb_5,
           R.drawable.thumb_6,R.drawable.thumb_7,R.drawable.thumb_8,R.drawable.thumb_9,R.drawable.thumb_10,R.drawable.thumb_11,
           R.drawable.thumb_12,R.drawable.thumb_13,R.drawable.thumb_14,R.drawable.thumb_15,R.drawable.thumb_16,R.drawable.thumb_17,
           R.drawable.thumb_18,R.drawable.thumb_19,R.drawable.thumb_20};
    /**
     * Row names parallel to the wallpaper array, same index for the same theme.
     */
    String[] name={"Theme 1","Theme 2","Theme 3","Theme 4","Theme 5","Theme 6","Theme 7","Theme 8","Theme 9","Theme 10"
            ,"Theme 11","Theme 12","Theme 13","Theme 14","Theme 15","Theme 16","Theme 17","Theme 18","Theme 19","Theme 20"};


    public ThemeAdapter(List<WallpapersData> wallpaperList, Context mContext) {
        this.wallpaperList = wallpaperList;
        this.mContext = mContext;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView name;
        ImageView img_selection;
        TextView txt_name;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            img_selection=view.findViewById(R.id.img_selection);
            txt_name=view.findViewById(R.id.txt_name);

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {

            // Any exception from this lookup, such as a position of 20 or more, is swallowed, and
            // the thumbnail is left unset.
            holder.name.setBackgroundResource(wallpaper[position]);

        } catch (Exception e) {
        }
        holder.txt_name.setText(name[position]);
        // The tag carries the position into the click listener, which parses it back.
        holder.name.setTag(position);

        // Compares this row with the stored position, so only the row equal to it gets
        // selected_icon.
        if(position==PreferenceClass.get_backgroundpos(mContext)){
            holder.img_selection.setBackgroundResource(R.drawable.selected_icon);
        }else {
            holder.img_selection.setBackgroundResource(R.drawable.not_select);
        }
        // Fetched again on every bind; the fields keep the editor from the most recent bind, which
        // the click listener uses.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        editor = mPreferences.edit();

        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag round-trips through a string: tag 3 stores position 3, and the next line
                // gives id = R.drawable.thumb_4.
                PreferenceClass.set_backgroundpos(mContext,Integer.parseInt(holder.name.getTag().toString()));
                id=wallpaper[Integer.parseInt(holder.name.getTag().toString())];
                editor.putInt("wall",Integer.parseInt(holder.name.getTag().toString()));
                editor.putInt("wallpaper",id);
                // commit() writes synchronously, so both keys are stored before the list is
                // redrawn.
                editor.commit();

                holder.img_selection.setVisibility(View.VISIBLE);
                // Rebinds every row, so the previously selected row switches to not_select and
                // this row gets selected_icon from the stored position.
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        // The count depends only on the list's size; its elements are not read.
        return wallpaperList.size();
    }
}
