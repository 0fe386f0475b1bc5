/*
 * RecyclerView adapter that shows each StoryModel as a profile picture and a shortened name, using
 * the story_item layout when type is 0 and highlight_item otherwise. Tapping the picture opens the
 * story by its id. Normally it goes through AdHelper into ViewStories; when the Pref no-seen
 * setting is on, it goes straight into NoSeenViewStories, passing the name and picture too.
 * setList swaps the whole list and redraws every row.
 */
package com.telnevex.fbstorydownloader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnevex.fbstorydownloader.Pref;
import com.telnevex.fbstorydownloader.R;
import com.telnevex.fbstorydownloader.activities.NoSeenViewStories;
import com.telnevex.fbstorydownloader.activities.ViewStories;
import com.telnevex.fbstorydownloader.helper.AdHelper;
import com.telnevex.fbstorydownloader.models.StoryModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {
    Context context;
    List<StoryModel> list;
    /**
     * Set once in the constructor and used for every row, since the viewType argument is ignored
     * in onCreateViewHolder.
     */
    int type = 0;
    Pref pref;
    public StoryAdapter(Context context, List<StoryModel> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        pref = new Pref(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(type == 0){
            view = LayoutInflater.from(context).inflate(R.layout.story_item,parent,false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.highlight_item,parent,false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final StoryModel story = list.get(position);

        Glide.with(context).load(story.getDp()).into(holder.dp);

        // Null names show as empty. Names over 10 characters keep the first 9 plus "...", so
        // "Christopher" (11) becomes "Christoph...".
        String name = story.getName()==null?"":story.getName();
        if(name.length()>10){
            name = name.substring(0,9)+"...";
        }
        holder.username.setText(name);

        // The listener captures this row's story, so a recycled holder gets a new listener on each
        // bind and never opens a stale story.
        holder.dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!pref.isNoSeen()) { // normal viewing goes through an ad first
                    Intent intent = new Intent(context, ViewStories.class);
                    intent.putExtra("id", story.getStoryId());
                    // The cast requires the adapter to be built with an Activity context.
                    AdHelper.showAd((Activity) context, intent);
                } else {
                    Intent intent = new Intent(context, NoSeenViewStories.class);
                    intent.putExtra("id", story.getStoryId());
                    intent.putExtra("name", story.getName());
                    intent.putExtra("dp", story.getDp());
                    // The no-seen path passes the name and picture along and starts the activity
                    // directly, without an ad.
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Stores the given list reference itself, then redraws all rows.
     */
    public void setList(List<StoryModel> list){
        this.list = list;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        CircleImageView dp;
        TextView username;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            dp = itemView.findViewById(R.id.dp);
            username = itemView.findViewById(R.id.username);
        }
    }
}
