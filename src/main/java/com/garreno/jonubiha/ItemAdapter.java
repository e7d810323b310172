/*
 * Binds a list of Post objects to rows inflated from the item layout, showing artist, song title
 * and a round cover. The adapter keeps the caller's list rather than a copy, so the owner adds
 * posts to it and then calls notifyDataSetChanged. Each row stores its post id as the view tag,
 * and a tap opens Single with that id as the "pid" extra.
 */
package com.garreno.jonubiha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyViewHolder>
{
    List<Post> items;
    Activity act;
    Typeface sans_light , sans_bold;

    public ItemAdapter(Activity a, List<Post> objects) {
        items = objects;
        this.act = a;
        // Both typefaces are created once here and read by every view holder, since MyViewHolder
        // is an inner class of this adapter.
        sans_light = Fonts.Iransans_light(a);
        sans_bold = Fonts.Iransans_bold(a);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(act.getLayoutInflater().inflate(R.layout.item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int position) {

        Post p = items.get(position);
        myViewHolder.artist.setText(p.artist);
        myViewHolder.song.setText(p.song);
        // The click listener reads the id back from this tag rather than capturing p, so it
        // matches the post last bound to this recycled row.
        myViewHolder.itemView.setTag(p.pid);
        // An empty pic string skips loading and clears the cover that this recycled holder showed
        // before.
        if (!p.pic.isEmpty())
            Picasso.get().load(p.pic).transform(new CircleTransform()).resize(150, 150).centerCrop().into(myViewHolder.cover);
        else
            Picasso.get().load((String) null).into(myViewHolder.cover);
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.startActivity(new Intent(act, Single.class).putExtra("pid", v.getTag().toString()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView song, artist;
        ImageView cover;

        public MyViewHolder(View itemView) {
            super(itemView);

            song = itemView.findViewById(R.id.song);
            artist = itemView.findViewById(R.id.artist);
            cover = itemView.findViewById(R.id.cover);

            song.setTypeface(sans_light);
            artist.setTypeface(sans_bold);

        }
    }
}
