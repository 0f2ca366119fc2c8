/*
 * RecyclerView adapter that lists RingtoneClass entries, each with its title and a duration
 * formatted as hh:mm:ss. Tapping a row stores the chosen path and duration in AppHelper statics,
 * sets RESULT_OK on the hosting MusicListActivity and finishes it. The play button previews a file
 * through one MediaPlayer shared by all rows, and a single playPause flag toggles between starting
 * and stopping playback. The context passed in must be a MusicListActivity.
 */
package com.norvonix.battery.alarm.vs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvonix.battery.alarm.vs.AppHelper;
import com.norvonix.battery.alarm.vs.R;
import com.norvonix.battery.alarm.vs.RingtoneClass;
import com.norvonix.battery.alarm.vs.adapter.ItemClickListener;

import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.AudioViewHolder> {
    Context context;
    /**
     * A single player serves every row; it is released and replaced each time playback is stopped.
     */
    MediaPlayer mp;
    /**
     * One flag for the whole adapter, not one per row. If row A is playing and the button on row B
     * is tapped, A's playback stops and B's icon is set to play, while A's icon stays on pause.
     */
    private boolean playPause;
    /**
     * Static, so each new adapter replaces the list seen by every instance.
     */
    public static List<RingtoneClass> audio_array;

    public MusicAdapter(Context con, List<RingtoneClass> data){
           audio_array=data;
           context=con;
           mp=new MediaPlayer();
    }


    @Override
    public int getItemCount() {
        return audio_array.size();
    }


    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.song_item,parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        holder.song_title.setText(audio_array.get(position).audio_title);
        // Durations are stored in milliseconds; 125000 becomes 125 seconds and shows as
        // "00:02:05".
        int duration=audio_array.get(position).audio_duration;
        String txt_duration=getTime(duration/1000);
        holder.audio_duration.setText(txt_duration);
        // A new listener is set on every bind. Its position argument comes from getLayoutPosition
        // at click time and hides the bind-time position.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String selected_audiopath=audio_array.get(position).audio_path;
                Intent intent = new Intent();
                ((MusicListActivity)context).setResult(Activity.RESULT_OK, intent);
                AppHelper.selected_audiopath=selected_audiopath;
                AppHelper.selected_audioduration=audio_array.get(position).audio_duration;
                ((MusicListActivity) context).finish();
            }
        });

        // The bind-time position is captured here, so a row that is rebound gets a new listener
        // with its new position.
        holder.rl_play_pause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try{
                    if(!playPause){
                        if(mp!=null){
                            mp.setDataSource(audio_array.get(position).audio_path);
                            // prepare() is synchronous, so the click handler waits until the file
                            // is ready before starting playback.
                            mp.prepare();
                            if(!mp.isPlaying()){
                                mp.start();
                            }
                            holder.img_play_pause.setBackgroundResource(R.drawable.ic_music_pause);
                            playPause=true;
                        }
                    }else{
                        if(mp!=null){
                            if(mp.isPlaying()){
                                mp.stop();
                            }
                            // A fresh player is needed before the next setDataSource
                            mp.release();
                            mp=new MediaPlayer();
                            holder.img_play_pause.setBackgroundResource(R.drawable.ic_music_play);
                            playPause=false;
                        }
                    }
                }catch(Exception err){
                    err.printStackTrace();
                    // A file that could not be prepared leaves the player idle for the next tap
                    mp.reset();
                }
            }
        });
    }

    /**
     * Takes whole seconds. For example, 3725 gives 5 seconds and 62 minutes, which becomes 1 hour
     * and 2 minutes, so the result is "01:02:05". Hours are not capped, so 100 or more hours shows
     * three digits.
     */
    private String getTime(int audio_duration){
        int seconds = audio_duration % 60;
        int minutes = audio_duration / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;
        String strH=String.format("%02d", hours);
        String strM=String.format("%02d", minutes);
        String strS=String.format("%02d", seconds);
        return strH + ":" + strM + ":" + strS;
    }

    /**
     * Sends a click anywhere on the row to itemClickListener, which onBindViewHolder sets before
     * the row can be clicked.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView song_title,audio_duration;
        RelativeLayout rl_play_pause;
        ImageView img_play_pause;
        ItemClickListener itemClickListener;
        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            song_title=itemView.findViewById(R.id.song_title);
            audio_duration=itemView.findViewById(R.id.txt_time);
            rl_play_pause=itemView.findViewById(R.id.rl_play_pause);
            img_play_pause=itemView.findViewById(R.id.img_play_pause);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            this.itemClickListener.onItemClick(view, getLayoutPosition());
        }

        public void setItemClickListener(ItemClickListener ic)
        {
            this.itemClickListener=ic;
        }
    }
}
