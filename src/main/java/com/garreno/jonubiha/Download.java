/*
 * Dialog that turns a post's links array into tappable rows, one per entry, each labelled with its
 * title and tagged with its link string. Tapping a row first closes the dialog and then hands the
 * row view to the caller's listener, which reads the chosen link from the view's tag.
 */
package com.garreno.jonubiha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists a post's links by title; a tapped row, tagged with its link, closes the dialog and goes to
 * the listener.
 */
public class Download extends Dialog {

    public Download(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_dialog);
    }

    public void Show(JSONArray links, final View.OnClickListener listener) {
        LinearLayout list = findViewById(R.id.links);
        Typeface light = Fonts.Iransans_light(getContext());
        for (int i = 0; i < links.length(); i++) {
            // The try sits inside the loop, so an entry missing title or link is skipped and the
            // remaining entries still get their rows.
            try {
                JSONObject link = links.getJSONObject(i);
                TextView row = (TextView) getLayoutInflater().inflate(R.layout.row, list, false);
                row.setTypeface(light);
                row.setText(link.getString("title"));
                row.setTag(link.getString("link"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        listener.onClick(v);
                    }
                });
                list.addView(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        show();
    }
}
