/*
 * Robolectric tests for the post screen Single: opening it from a list row, a special or a slide,
 * and music playback through Player with its notification, timer, seek bar, seeking, mute, pause
 * and repeat. They also cover album track skipping, likes, back, full-screen video, downloading
 * after the storage permission and the comments dialog. Helpers open a post by pid and wait until
 * single.type is set before the tests read single.links or the detail texts. Each link is
 * registered with ShadowMediaPlayer so that Robolectric's MediaPlayer can prepare it. Player is
 * reached through static members, so assertions read Player.link, Player.player and
 * Player.Playing.
 */
package com.garreno.jonubiha;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import apistub.ApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SingleTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    static Single open(Intent intent) throws Exception {
        Single single = Robolectric.buildActivity(Single.class, intent).setup().get();
        // The tests read single.links and the detail texts only after this wait for single.type to
        // be set.
        Host.until(() -> single.type != null);
        return single;
    }

    static Single open(String pid) throws Exception {
        return open(new Intent(RuntimeEnvironment.getApplication(), Single.class).putExtra("pid", pid));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int icon(Activity a, int id) {
        // Gives the resource id the ImageView's drawable was created from, so icon states can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The host's part: Robolectric's MediaPlayer plays each of the post's links as 10 s of media. */
    static void playable(Single single) throws Exception {
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare it;
        // each link gets a duration of 10000 ms and a preparation delay of 0 ms.
        for (int i = 0; i < single.links.length(); i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(single.links.getJSONObject(i).getString("link")),
                    new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Opens the post and plays it from the play button. */
    static Single play(String pid) throws Exception {
        Single single = open(pid);
        playable(single);
        single.findViewById(R.id.play).performClick();
        // Hands the screen back only once Player reports this pid as playing.
        Host.until(() -> Player.Playing(pid));
        return single;
    }

    static void touch(View v, int action, float x) {
        // Touches at the view's vertical centre, with downTime, eventTime and metaState all 0; on
        // a SeekBar, x picks the point along the bar.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void rowSpecialAndSlideOpenThePostWithItsDetails() throws Exception {
        MainActivity main = (MainActivity) Host.launch();
        View musics = Host.tab(main, Musics.class);
        RecyclerView items = musics.findViewById(R.id.items), specials = musics.findViewById(R.id.sp_items);
        ViewPager slider = musics.findViewById(R.id.slider);
        // More than one child is needed because child 1 of the specials is clicked below.
        Host.until(() -> items.getChildCount() > 1 && specials.getChildCount() > 1 && slider.getChildCount() > 0);
        specials.getChildAt(1).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion reads the intent
        // started by the click just before it.
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("pid"));
        slider.getChildAt(0).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("pid"));
        items.getChildAt(0).performClick();

        // The row click's intent is used to build Single itself, so the details checked come from
        // the server's answer for that row's post.
        Single single = open(shadowOf(main).getNextStartedActivity());
        assertEquals("ابی", text(single, R.id.artist));
        assertEquals("شب", text(single, R.id.song));
        // The count texts are matched exactly, including the space at the end.
        assertEquals("12 لایک ", text(single, R.id.like_txt));
        assertEquals("2 نظر ", text(single, R.id.cm_txt));
        // Cover and background load through Picasso after the details, so they are waited for
        // rather than asserted at once.
        Host.until(() -> single.cover.getDrawable() != null && single.bg.getDrawable() != null);
    }

    @Test
    public void musicPlaysWithNotificationTimerSeekForwardMuteAndPause() throws Exception {
        Single single = play("1");
        // For post 1, playback is expected to use the link at index 1, not the first one.
        assertEquals(single.links.getJSONObject(1).getString("link"), Player.link);
        assertEquals(R.drawable.pause, icon(single, R.id.play));

        NotificationManager nm = single.getSystemService(NotificationManager.class);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("شب"));
        // The notification's content intent has to reopen Single for the same pid.
        Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Single.class.getName(), reopen.getComponent().getClassName());
        assertEquals("1", reopen.getStringExtra("pid"));

        // With 10 s of media, the total reads 0:10 and the bar's progress is the position in ms
        // divided by 100, so 2000 ms gives 20; the seek check below asserts the same ratio.
        Host.until(() -> text(single, R.id.timer).equals("0:02"));
        assertEquals("0:10", text(single, R.id.time));
        SeekBar bar = single.findViewById(R.id.seekBar);
        assertEquals(20, bar.getProgress());

        // On a single-track post, forward and backward are expected to move the position by
        // exactly 5000 ms each way.
        int at = Player.player.getCurrentPosition();
        single.findViewById(R.id.forward).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(at + 5000, Player.player.getCurrentPosition());
        single.findViewById(R.id.backward).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(at, Player.player.getCurrentPosition());

        // A down and up at the middle of the bar seek to about half. Progress therefore lands
        // between 30 and 70, and the player's position has to equal progress times 100.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f);
        ShadowLooper.idleMainLooper();
        assertTrue(bar.getProgress() > 30 && bar.getProgress() < 70);
        assertEquals(bar.getProgress() * 100, Player.player.getCurrentPosition());

        single.findViewById(R.id.mute).performClick();
        assertEquals(R.drawable.volume_off, icon(single, R.id.mute));
        assertEquals(0f, shadowOf(Player.player).getLeftVolume(), 0);
        single.findViewById(R.id.mute).performClick();
        assertEquals(R.drawable.volume, icon(single, R.id.mute));
        assertEquals(1f, shadowOf(Player.player).getLeftVolume(), 0);

        single.findViewById(R.id.play).performClick();
        assertFalse(Player.IsPlaying());
        assertEquals(R.drawable.s_play_off, icon(single, R.id.play));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        single.findViewById(R.id.play).performClick();
        assertTrue(Player.Playing("1"));

        // With EMULATE, the shadow player behaves like a real one on calls made in an invalid
        // state, so the seek bar release after Player.Stop runs against a stopped player and must
        // leave nothing playing.
        shadowOf(Player.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Player.Stop(single);
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertFalse(Player.IsPlaying());
    }

    @Test
    public void buttonsDoNothingWhenThePostFailedToLoad() throws Exception {
        // Post 99 is expected not to load, so instead of waiting on type the test waits until no
        // shown dialog, the loader included, is still showing.
        Single single = Robolectric.buildActivity(Single.class,
                new Intent(RuntimeEnvironment.getApplication(), Single.class).putExtra("pid", "99")).setup().get();
        Host.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        for (int id : new int[]{R.id.play, R.id.forward, R.id.backward, R.id.like})
            single.findViewById(id).performClick();
        // A null tag on like after the taps is how the test sees that the like was not taken.
        assertEquals(null, single.findViewById(R.id.like).getTag());
        assertFalse(Player.IsPlaying());
    }

    @Test
    public void repeatTogglesAndPlaysAgainAtTheEnd() throws Exception {
        Single single = play("3");
        single.findViewById(R.id.repeat).performClick();
        assertEquals(R.drawable.repeat_on, icon(single, R.id.repeat));
        // Twelve seconds of clock pass the end of the 10 s media. With repeat on, playback is
        // expected to start again; with repeat off, it stops and the play-off icon shows.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertTrue(Player.Playing("3"));
        single.findViewById(R.id.repeat).performClick();
        assertEquals(R.drawable.repeat, icon(single, R.id.repeat));
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertFalse(Player.IsPlaying());
        assertEquals(R.drawable.s_play_off, icon(single, R.id.play));
    }

    @Test
    public void albumForwardAndBackwardChangeTrack() throws Exception {
        Single single = play("9");
        // Album post 9 starts on its first link. Forward and backward each step one link, and each
        // is followed by a wait until playback resumes.
        assertEquals(single.links.getJSONObject(0).getString("link"), Player.link);
        single.findViewById(R.id.forward).performClick();
        Host.until(() -> Player.IsPlaying());
        assertEquals(single.links.getJSONObject(1).getString("link"), Player.link);
        single.findViewById(R.id.backward).performClick();
        Host.until(() -> Player.IsPlaying());
        assertEquals(single.links.getJSONObject(0).getString("link"), Player.link);
    }

    @Test
    public void likeCountsOncePerScreen() throws Exception {
        Single single = open("2");
        // The starting count is read from like_txt's tag, which holds the number the text shows.
        int before = Integer.parseInt(single.like_txt.getTag().toString());
        // Two taps on one screen must add exactly one like to the text and send exactly one like
        // query.
        single.findViewById(R.id.like).performClick();
        single.findViewById(R.id.like).performClick();
        assertEquals((before + 1) + " لایک ", text(single, R.id.like_txt));
        Host.until(() -> ApiStub.queries.contains("task=like&pid=2"));
        assertEquals(1, ApiStub.queries.stream().filter(q -> q.startsWith("task=like")).count());
        // Opening the post again reads the count back from the server, which is expected to
        // include this like.
        assertEquals(before + 1 + "", open("2").like_txt.getTag());
    }

    @Test
    public void backCloses() throws Exception {
        Single single = open("4");
        single.findViewById(R.id.back).performClick();
        assertTrue(single.isFinishing());
    }

    @Test
    public void videoPlaysFullScreenAndClosesWithoutUrl() throws Exception {
        Single single = open("5");
        single.findViewById(R.id.play).performClick();
        // A video post starts VideoPlayer instead of playing in place; building that intent checks
        // that the VideoView got the first link and was started.
        Intent next = shadowOf(single).getNextStartedActivity();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, next).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player));
        assertEquals(single.links.getJSONObject(0).getString("link"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Built with no intent extras, VideoPlayer is expected to finish at once.
        VideoPlayer empty = Robolectric.buildActivity(VideoPlayer.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void downloadAsksPermissionThenEnqueuesTheChosenLink() throws Exception {
        Single single = open("1");
        single.findViewById(R.id.download).performClick();
        Download dialog = (Download) ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.links);
        // Rows show the link titles. Tapping the second row has to close the dialog and then
        // request WRITE_EXTERNAL_STORAGE.
        assertEquals("128", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(single).getLastRequestedPermission().requestedPermissions[0]);
        DownloadManager dm = single.getSystemService(DownloadManager.class);
        // With request code 101, a denial must enqueue nothing. After the grant, exactly one
        // request goes to DownloadManager for the tapped link, saved in the Download directory
        // under a name ending 1-320.mp3.
        single.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(dm).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage[0]);
        single.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        assertEquals(single.links.getJSONObject(1).getString("link"), shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/Download/1-320.mp3"));
    }

    @Test
    public void commentsDialogListsThePostsComments() throws Exception {
        Single single = open("1");
        single.findViewById(R.id.comment).performClick();
        Comments dialog = (Comments) ShadowDialog.getLatestDialog();
        LinearLayout rows = dialog.findViewById(R.id.links);
        // The comments arrive after the dialog is shown, so the test waits for both rows.
        Host.until(() -> rows.getChildCount() == 2);
        assertEquals("علی", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Nice song", ((TextView) rows.getChildAt(1).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void secondsArePadded() {
        // 125500 ms is 125 whole seconds, so 2 minutes and 5 seconds, with the seconds padded to
        // two digits.
        assertEquals("2:05", Player.MStoSecond(125500));
    }
}
