/*
 * Shows one post, identified by the required "pid" extra, and controls its playback. Details are
 * fetched with task=single; they fill the texts and load a blurred background and a circular
 * cover, and they store links, type and the first playable link. Playback goes through Player's
 * static methods, and ctimer polls once per second to refresh the time labels and seekbar or to
 * replay when repeat is on. Album posts step through links using playing_track. Downloads request
 * storage permission on API 23 and above and resume from onRequestPermissionsResult using dl_link.
 */
package com.garreno.jonubiha;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Single extends AppCompatActivity {
    /**
     * dl_link holds a URL waiting on the permission answer; play_link is the link the play,
     * forward and backward handlers start; type comes from the server and selects music, album or
     * video handling.
     */
    String pid,dl_link,play_link,type;
    /**
     * Null until the details response parses, so the download dialog receives null before then.
     */
    JSONArray links;
    TextView artist, time, song, like_txt, timer, cm_txt;
    ImageView cover, bg ;
    ProgressBar seekbar;
    /**
     * Index into links of the album track being played; 0 matches the link chosen for albums on
     * load.
     */
    int playing_track = 0;
    boolean repeat = false;
    boolean mute = false;
    /**
     * False while a finger is on the seekbar, so polling does not overwrite the position being
     * dragged.
     */
    boolean seek = true;

    /**
     * One-shot one-second timer that restarts itself from onFinish, which gives once-per-second
     * polling for as long as this pid plays. It stops once playback ends without repeat, or when
     * it is cancelled in onDestroy.
     */
    CountDownTimer ctimer = new CountDownTimer(1000,1000) {
        @Override
        public void onTick(long l) {}
        @Override
        public void onFinish() {
            // Player.Playing(pid) is checked, not just whether something plays, so another post's
            // audio does not drive this screen's labels.
            if (Player.Playing(pid)) {
                time.setText(Player.getDuration());
                timer.setText(Player.getCurrent());
                if (seek)
                    seekbar.setProgress(Player.getPercent());
                ctimer.start();
            } else {
                if (repeat) {
                    // Repeat restarts playback through Player.Play and keeps polling; otherwise
                    // polling stops and only the icon is reset.
                    Player.Play();
                    ctimer.start();
                } else {
                    ((ImageView) findViewById(R.id.play)).setImageDrawable(getResources().getDrawable(R.drawable.s_play_off));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the self-restarting timer would keep running and touching this activity's
        // views after it is destroyed.
        ctimer.cancel();
    }

    @Override
    public void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.single);
        if (getIntent().hasExtra("pid"))
            pid = getIntent().getStringExtra("pid");
        else
            finish();
        Typeface light = Fonts.Iransans_light(this);
        Typeface bold = Fonts.Iransans_bold(this);

        artist = findViewById(R.id.artist);
        song = findViewById(R.id.song);
        like_txt = findViewById(R.id.like_txt);
        cm_txt = findViewById(R.id.cm_txt);
        bg = findViewById(R.id.bg);
        cover = findViewById(R.id.cover);
        timer = findViewById(R.id.timer);
        time = findViewById(R.id.time);
        seekbar = findViewById(R.id.seekBar);

        artist.setTypeface(bold);
        song.setTypeface(light);
        like_txt.setTypeface(light);
        cm_txt.setTypeface(light);

        seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // A press freezes seekbar updates; a release seeks to the bar's progress, which is
                // on the same scale as Player.getPercent, and unfreezes them.
                if (m.getAction() == MotionEvent.ACTION_DOWN) {
                    seek = false;
                }
                if (m.getAction() == MotionEvent.ACTION_UP) {
                    Player.Seek(seekbar.getProgress());
                    seek = true;
                }
                // Returning true when this pid is not playing consumes the touch, so the bar's own
                // touch handling does not run.
                return !Player.Playing(pid);
            }
        });

        TextView dl_txt = findViewById(R.id.dl_txt);
        dl_txt.setTypeface(light);
        Connector con = new Connector();
        con.Start(this, "task=single&pid=" + pid, new Result() {
            @Override
            void run(String response) {
                try {
                    JSONObject post = new JSONObject(response);
                    artist.setText(post.getString("artist"));
                    song.setText(post.getString("song"));
                    // The literal suffixes are appended to the server's counts as plain display
                    // text.
                    cm_txt.setText(post.getString("comments") + " نظر ");
                    like_txt.setText(post.getString("likes") + " لایک ");
                    // The raw like count is kept as a tag so the like handler can increment a
                    // number instead of parsing the displayed text.
                    like_txt.setTag(post.getString("likes"));
                    String pic = post.getString("cover");
                    // An empty cover path becomes null, for which Picasso loads no image. The
                    // background is shrunk to 200x200 before blurring, and the cover is cropped to
                    // a circle.
                    Picasso.get().load(pic.isEmpty() ? null : pic)
                            .resize(200, 200).transform(new BlurTransformation(getApplicationContext())).into(bg);
                    Picasso.get().load(pic.isEmpty() ? null : pic)
                            .transform(new CircleTransform()).into(cover);
                    links = post.getJSONArray("links");
                    type = post.getString("type");
                    // For albums the loop stops at index 0, matching playing_track; for other
                    // types it runs to the end, so with three links a music post plays links[2].
                    for (int i = 0; i < links.length(); i++) {
                        JSONObject link = links.getJSONObject(i);
                        play_link = link.getString("link");
                        if (type.equals("album"))
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);

        findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Download down = new Download(view.getContext());
                // The clicked view's tag is taken as the URL and passed to download.
                down.Show(links, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        download(view.getTag().toString());
                    }
                });
            }
        });

        // Reopening the screen for a post that is already playing shows the pause icon, sets the
        // state tag and resumes polling.
        if (Player.Playing(pid)) {
            ((ImageView) findViewById(R.id.play)).setImageDrawable(getResources().getDrawable(R.drawable.pause));
            findViewById(R.id.play).setTag("play");
            ctimer.start();

        }

        // The button's tag tracks state: null means nothing has started from this screen, "play"
        // means playing and "pause" means paused. The icon shows the action the next tap will
        // take.
        findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches need play_link, so taps do nothing until the details response has
                // been parsed.
                if ("music".equals(type) || "album".equals(type))
                    if (play_link != null) {
                        if (v.getTag() == null) {
                            if (Player.IsPlaying()) {
                                // Any current playback is stopped before a new Player is created,
                                // so two tracks do not run at once.
                                Player.Stop(Single.this);
                            }
                            Player t = new Player(play_link, pid, ctimer);
                            t.start();
                            Player.notif(Single.this,song.getText().toString());
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.pause));
                            v.setTag("play");
                        } else if (v.getTag().toString().equals("pause")) {
                            Player.Play();
                            v.setTag("play");
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        } else if (v.getTag().toString().equals("play")) {
                            Player.Pause(Single.this);
                            v.setTag("pause");
                            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.s_play_off));
                        }
                    }
                if ("video".equals(type))
                    if (play_link != null) {
                        startActivity(new Intent(Single.this, VideoPlayer.class).putExtra("url", play_link));
                    }
            }
        });

        findViewById(R.id.repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeat) {
                    repeat = false;
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.repeat));
                } else {
                    repeat = true;
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.repeat_on));
                }
            }
        });
        // Volume 0 or 1 is toggled through Player, and the mute flag decides which one the next
        // tap applies.
        findViewById(R.id.mute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mute) {
                    mute = false;
                    Player.SetVolume(1);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.volume));
                } else {
                    mute = true;
                    Player.SetVolume(0);
                    ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.volume_off));
                }
            }
        });

        findViewById(R.id.forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Music seeks inside the current track. Albums move to the next link only while
                // one exists: with three links and playing_track 2, 2 + 1 < 3 fails and nothing
                // happens.
                if ("music".equals(type))
                    Player.MoveForward();
                if ("album".equals(type)) {
                    if (playing_track + 1 < links.length()) {
                        playing_track++;
                        try {
                            play_link = links.getJSONObject(playing_track).getString("link");
                        } catch (JSONException e) {
                        }
                        if (Player.IsPlaying()) {
                            Player.Stop(Single.this);
                        }
                        // The new Player gets ctimer as well as the link and pid, and the play
                        // button is set to the playing state so the next tap pauses.
                        Player t = new Player(play_link, pid, ctimer);
                        t.start();
                        ((ImageView) findViewById(R.id.play)).setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        findViewById(R.id.play).setTag("play");
                    }
                }
            }
        });
        findViewById(R.id.backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("music".equals(type))
                    Player.MoveBackward();
                if ("album".equals(type)) {
                    // Lower bound of the album: at track 0 the backward button does nothing.
                    if (playing_track - 1 >= 0) {
                        playing_track--;
                        try {
                            play_link = links.getJSONObject(playing_track).getString("link");
                        } catch (JSONException e) {
                        }
                        if (Player.IsPlaying()) {
                            Player.Stop(Single.this);
                        }
                        Player t = new Player(play_link, pid, ctimer);
                        t.start();
                        ((ImageView) findViewById(R.id.play)).setImageDrawable(getResources().getDrawable(R.drawable.pause));
                        findViewById(R.id.play).setTag("play");
                    }
                }
            }
        });

        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag makes the like one-time per screen: after the first tap the button does
                // nothing, and so does a tap before the details have set the like count.
                if (view.getTag() == null && like_txt.getTag() != null) {
                    Connector con = new Connector();
                    con.Start(view.getContext(), "task=like&pid=" + pid, null);
                    // The count is raised locally from the stored tag, for example "12" becomes
                    // 13. The request is sent with a null callback, so its response is not read.
                    int likes = Integer.parseInt(like_txt.getTag().toString()) + 1;
                    like_txt.setText(likes + " لایک ");
                    like_txt.setTag(likes + "");
                    view.setTag("liked");
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Comments cm = new Comments(view.getContext());
                cm.Show(pid);
            }
        });
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE, which the DownloadManager destination in the public Downloads
     * folder is set up against.
     */
    private boolean checkIfAlreadyHavePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestForSpecificPermission() {
        // Request code 101 ties this request to the case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Only one permission is requested, so exactly one granted result restarts the
                // stored download; a denial leaves it dropped.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download(dl_link);
                }
                break;
            default:
                break;
        }
    }

    public void download(String url) {
        boolean status = true;
        // Above API 22, storage permission must be granted at runtime; without it the URL is
        // parked and the enqueue is skipped.
        if (Build.VERSION.SDK_INT > 22) {
            if (!checkIfAlreadyHavePermission()) {
                // remember the link so the download can resume once permission is granted
                dl_link = url;
                requestForSpecificPermission();
                status = false;
            }
        }
        if (status) {
            // The timestamp name is used only when the URL has no '/'. Otherwise the text after
            // the last slash is kept, query included: ".../x.mp3?k=1" becomes "x.mp3?k=1".
            String name = System.currentTimeMillis() + ".mp3";
            int pos = url.lastIndexOf('/');
            if (pos != -1) {
                name = url.substring(pos + 1);
            }
            DownloadManager.Request dl = new DownloadManager.Request(Uri.parse(url));
            dl.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            // The file is enqueued with the system DownloadManager, made visible to the media
            // scanner, and given a notification both while it runs and after it completes.
            dl.allowScanningByMediaScanner();
            dl.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(dl);
        }
    }

}
