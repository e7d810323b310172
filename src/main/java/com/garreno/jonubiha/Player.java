/*
 * Wraps a single MediaPlayer held in static fields, so every static control acts on whichever
 * track the latest Player thread started. Constructing a Player overwrites the shared link, post
 * id and countdown timer; run then prepares and starts playback on that thread and starts the
 * timer. The static seek, pause, play and time helpers read the same player, and notif posts
 * notification 0, which Pause and Stop cancel.
 */
package com.garreno.jonubiha;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

public class Player extends Thread {

    static MediaPlayer player;
    static String link, pid;
    static CountDownTimer ctimer;

    /**
     * The constructor only stores values; playback begins when the thread is started and run
     * executes.
     */
    public Player(String link_, String pid_, CountDownTimer timer) {
        pid = pid_;
        link = link_;
        ctimer = timer;
    }

    @Override
    public void run() {
        try {
            player = new MediaPlayer();
            player.setDataSource(link);
            // prepare blocks until the source is ready, which is why this runs on its own thread;
            // any failure is only printed, leaving the timer unstarted.
            player.prepare();
            player.start();
            ctimer.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void SetVolume(int vol) {
        // The same value is given to both the left and the right channel.
        if (player != null)
            player.setVolume(vol, vol);
    }

    public static void Seek(int percent) {
        // Percent maps linearly onto the duration: 50 with a 200000 ms track seeks to 100000 ms.
        if (IsPlaying())
            player.seekTo((int) ((percent / 100f) * player.getDuration()));
    }

    public static void seek() {
        player.seekTo(0);
    }

    public static void MoveForward() {
        // Jumps 5000 ms ahead of the current position, and only while playing.
        if (IsPlaying())
            player.seekTo(player.getCurrentPosition() + 5000);
    }

    public static void MoveBackward() {
        // Near the start the position is clamped: at 3000 ms it goes to 0, at 8000 ms to 3000 ms.
        if (IsPlaying())
            player.seekTo(player.getCurrentPosition() > 5000 ? player.getCurrentPosition() - 5000 : 0);
    }

    /**
     * The released player is cleared, so IsPlaying and Playing answer false until a new Player runs.
     */
    public static void Stop(final Activity act) {
        player.stop();
        player.release();
        player = null;
        ctimer.cancel();

        NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(0);
    }

    public static boolean IsPlaying() {
        return player != null && player.isPlaying();
    }

    public static boolean Playing(String id) {
        // Compares pid to id, so it answers true only for the post that is currently playing.
        return player != null && player.isPlaying() && pid.equals(id);
    }

    public static void Pause(final Activity act) {
        player.pause();

        NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(0);
    }

    public static void Play() {
        player.start();
        // Restarts the timer as well, matching run, which starts it along with playback.
        ctimer.start();
    }

    public static String getDuration() {
        return MStoSecond(player.getDuration());
    }

    public static String getCurrent() {
        return MStoSecond(player.getCurrentPosition());
    }

    public static int getPercent() {
        // The float cast avoids integer division: 30000 ms of a 120000 ms track gives 25.
        return (int) ((player.getCurrentPosition() / (float) player.getDuration()) * 100f);
    }

    public static String MStoSecond(int mil) {
        // Integer division drops milliseconds first; 125500 gives "2:05", seconds padded to two digits.
        int sec = mil / 1000;
        int min = sec / 60;

        int s = sec - min * 60;
        return min + ":" + (s < 10 ? "0" : "") + s;
    }

    public static void notif(final Activity act, String title) {

        Intent intent = new Intent(act, Single.class);
        intent.putExtra("pid", pid);
        // The current time cast to int gives a changing request code; the intent opens Single for
        // the post id stored by the constructor.
        PendingIntent pendingIntent = PendingIntent.getActivity(act, (int) System.currentTimeMillis(), intent, 0);

        NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O notifications need a channel, so one is created here and the builder
        // below posts to the same channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String id = "my_channel_id_01"; // The id of the channel.
            String name = act.getResources().getString(R.string.app_name); // The user-visible name of the channel.
            String description = "  درحال پخش " + title; // The user-visible description of the channel.

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);

            notificationManager.createNotificationChannel(mChannel);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = new NotificationCompat.Builder(act, "my_channel_id_01")
                    .setContentTitle(act.getResources().getString(R.string.app_name))
                    .setContentText("  درحال پخش " + title)
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .build();

            // Id 0 is fixed, so each call replaces the previous notification instead of adding
            // another.
            notificationManager.notify(0, notification);

        } else {

            Notification notification = new Notification.Builder(act)
                    .setContentTitle(act.getResources().getString(R.string.app_name))
                    .setContentText("  درحال پخش " + title)
                    .setSmallIcon(R.drawable.logo)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .getNotification();

            notificationManager.notify(0, notification);
        }
    }

}
