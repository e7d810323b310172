/*
 * Builds a single pager slide from a post's JSON. It inflates the slide layout, sets the fonts,
 * stores the pid as the view's tag, and loads a 500x250 center-cropped picture and two titles.
 * Tapping the slide opens Single with that tag as the "pid" extra. get_view returns the built
 * view, for example to fill the array Slider shows.
 */
package com.garreno.jonubiha;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class Slider_View {
    View v;
    public Slider_View(Activity a,JSONObject post) {
        Typeface light = Fonts.Iransans_light(a);
        Typeface bold = Fonts.Iransans_bold(a);
        v = a.getLayoutInflater().inflate(R.layout.slide, null);
        TextView title1 = v.findViewById(R.id.title1);
        TextView title2 = v.findViewById(R.id.title2);
        ImageView pic = v.findViewById(R.id.pic);
        title1.setTypeface(bold);
        title2.setTypeface(light);


        // The fields are read in order, so a missing key stops the rest: without "pic", the tag is
        // set but both titles stay blank.
        try {
        v.setTag(post.getString("pid"));
        String picture = post.getString("pic");
        Picasso.get().load(picture.isEmpty() ? null : picture)
                .resize(500,250)
                .centerCrop()
                .into(pic);
        title1.setText(post.getString("title_1"));
        title2.setText(post.getString("title_2"));
        }catch (Exception e){
            e.printStackTrace();
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getContext().startActivity(new Intent(view.getContext(),Single.class).putExtra("pid",view.getTag().toString()));
            }
        });
    }

    public View get_view() {
        return v;
    }
}
