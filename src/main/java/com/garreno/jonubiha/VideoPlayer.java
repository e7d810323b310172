/*
 * Plays the URL passed in the "url" extra in a full VideoView, starting at once and with a
 * MediaController for on-screen controls. Without that extra the activity closes.
 */
package com.garreno.jonubiha;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends AppCompatActivity {
    VideoView player;
    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.videoplayer);
        player = findViewById(R.id.player);
        MediaController controller = new MediaController(this);
        // The MediaController attached here supplies the play, pause and seek controls shown when
        // the video is touched.
        player.setMediaController(controller);
        if (getIntent().hasExtra("url")) {
            player.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
            player.start();
        } else {
            finish();
        }

        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.isPlaying();
            }
        });
    }


}
