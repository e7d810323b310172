/*
 * Parses one post from JSON: pic, pid, artist and song are required; views and likes stay null
 * when absent.
 */
package com.garreno.jonubiha;

import org.json.JSONObject;

public class Post {

    String pid, artist, song, pic, views, likes;

    public Post(JSONObject o) {

        try {

            // A missing key stops parsing, leaving that field and the later ones null.
            pic = o.getString("pic");
            pid = o.getString("pid");
            artist = o.getString("artist");
            song = o.getString("song");

            if (o.has("views"))
                views = o.getString("views");
            if (o.has("likes"))
                likes = o.getString("likes");

        } catch (Exception e) {
        }
    }
}
