/*
 * Dialog that, when Show is called with a post id, asks the server for that post's comments
 * through Connector. When the JSON array answer arrives on the main thread, it inflates one row
 * per comment, with the name in bold and the text in light type. The dialog is shown at once,
 * before the answer, and fills as rows are added. A failed request posts nothing to the Result, so
 * the dialog stays empty.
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
 * Loads a post's comments from the server and lists each one's name and text.
 */
public class Comments extends Dialog {

    public Comments(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Show looks up R.id.links in this layout, so the content view has to be set here, before
        // any call to Show.
        setContentView(R.layout.list_dialog);
    }

    public void Show(String pid) {
        final LinearLayout list = findViewById(R.id.links);
        final Typeface light = Fonts.Iransans_light(getContext());
        final Typeface bold = Fonts.Iransans_bold(getContext());
        new Connector().Start(getContext(), "task=comments&pid=" + pid, new Result() {
            @Override
            void run(String res) {
                // The whole loop sits in one try, so a malformed answer, or an entry without name
                // or text, stops the listing at that entry while the rows already added stay.
                try {
                    JSONArray comments = new JSONArray(res);
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject comment = comments.getJSONObject(i);
                        View v = getLayoutInflater().inflate(R.layout.comment, list, false);
                        TextView name = v.findViewById(R.id.name);
                        TextView text = v.findViewById(R.id.text);
                        name.setTypeface(bold);
                        text.setTypeface(light);
                        name.setText(comment.getString("name"));
                        text.setText(comment.getString("text"));
                        list.addView(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        show();
    }
}
