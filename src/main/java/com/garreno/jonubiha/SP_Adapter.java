/*
 * Binds special posts to cards from the sp_item layout, showing artist, song, view and like counts
 * and a square 200 by 200 cover. Like ItemAdapter it keeps the caller's list, stores each post's
 * id as the row tag and opens Single with it on tap; unlike it, the cover is not made round.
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

public class SP_Adapter extends RecyclerView.Adapter<SP_Adapter.myviewholder> {

    List<Post> items;
    Activity act;
    Typeface sans_light, sans_bold;

    public SP_Adapter(Activity a, List<Post> p) {
        act = a;
        items = p;
    
        sans_light = Fonts.Iransans_light(a);
        sans_bold = Fonts.Iransans_bold(a);
    }

    @NonNull
    @Override
    public myviewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new myviewholder(act.getLayoutInflater().inflate(R.layout.sp_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull myviewholder c, int position) {
        final Post p = items.get(position);

        c.artist.setText(p.artist);
        c.song.setText(p.song);
        // views and likes are null when the JSON lacked them, and a TextView shows null text as
        // empty.
        c.views.setText(p.views);
        c.likes.setText(p.likes);

        // An empty pic loads nothing and clears the cover that a recycled holder showed before.
        Picasso.get().load(p.pic.isEmpty() ? null : p.pic).resize(200, 200).centerCrop().into(c.cover);

        // A tap reads the id from this tag, so the opened post matches the one last bound to the
        // recycled row.
        c.itemView.setTag(p.pid);
        c.itemView.setOnClickListener(new View.OnClickListener() {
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

    class myviewholder extends RecyclerView.ViewHolder {

        TextView song, artist, views, likes;
        ImageView cover;

        public myviewholder(View v) {
            super(v);

            song = v.findViewById(R.id.song);
            artist = v.findViewById(R.id.artist);
            cover = v.findViewById(R.id.cover);
            // Only song and artist get the typefaces; the view and like counts keep the layout's
            // font.
            song.setTypeface(sans_light);
            artist.setTypeface(sans_bold);
            views = v.findViewById(R.id.views_txt);
            likes = v.findViewById(R.id.like_text);
        }
    }

}
