/*
 * Plays one audio item at a time in a started service and keeps a foreground notification for it.
 * Commands arrive as local broadcasts: "mediaAction" carries the item, an action name and a speed,
 * and "play" resets the shared MediaPlayer, posts the notification and prepares asynchronously so
 * onPrepared starts playback. "progressChanged" seeks, and a one-second handler loop broadcasts
 * position and duration on "seekBarProgress" while playing. Notification buttons come back through
 * onStartCommand as service intents that toggle play and pause or stop the service. The player,
 * the current item and the speed are fields shared by the receivers, the notification code and the
 * player callbacks.
 */
package com.sellerex.lectures_bayanat.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sellerex.lectures_bayanat.R;
import com.sellerex.lectures_bayanat.eventbus.BusProvider;
import com.sellerex.lectures_bayanat.model.Files;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class AudioPlayerService extends Service implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Layout for the notification, rebuilt on every showNotification call.
     */
    RemoteViews bigViews;
    private int NOTIFICATION_ID = 0;
    NotificationManager notificationManager;
    Notification status;
    /**
     * Item from the latest mediaAction broadcast, read by playAudioStream and showNotification.
     */
    Files audioInfos;
    MediaPlayer mediaPlayer;
    /**
     * One Intent reused for every progress broadcast; each tick overwrites its extras.
     */
    Intent seekBarIntent;
    Handler seekBarHandler = new Handler();
    boolean isPausedInCall = false;
    /**
     * Speed from the latest mediaAction, reapplied on each resume.
     */
    float playbackSpeed;

    private final String LOG_TAG = "NotificationService";
    private long mNotificationPostTime = 0;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound; all control goes
        // through intents and broadcasts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.reset();
        seekBarIntent = new Intent("seekBarProgress");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        BusProvider.getInstance().register(this);
        // Both receivers are removed in onDestroy.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(mediaActionReceiver, new IntentFilter("mediaAction"));
        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(progressChangedReceiver, new IntentFilter("progressChanged"));

    }



    private BroadcastReceiver mediaActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action replaces the item and speed, so a broadcast without playbackSpeed
            // resets it to 1.0.
            audioInfos = (Files) intent.getSerializableExtra("itemDetails");
            String mediaAction =intent.getStringExtra("mediaAction");
            playbackSpeed = intent.getFloatExtra("playbackSpeed", 1.0f);

            // An action name not matched here does nothing, but the item and speed above are still
            // replaced.
            if (mediaAction.equals("play")){
                playAudioStream();
            } else if (mediaAction.equals("pause")){
                pauseAudio();
            } else if (mediaAction.equals("stop")){
                stopAudio();
            } else if (mediaAction.equals("resume")){
                resumeAudio();
            } else if (mediaAction.equals("playbackSpeed")){
                changePlaybackSpeed(playbackSpeed);
            }

        }
    };


    @Override
    public int onStartCommand(Intent intent, int flags, int startid){
        super.onStartCommand(intent, flags, startid);
        // Every start command restarts the one-second progress loop; the removeCallbacks inside
        // keeps only one run pending.
        setupSeekBarHandler();
        if(intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.example.customnotification.action.play")) {
                    // The notification's play button toggles; removeNotification drops the current
                    // notification and posts a new one, passing whether to show the pause icon.
                    if (mediaPlayer.isPlaying()) {
                        pauseAudio();
                        removeNotification(true, false);
                    } else {
                        resumeAudio();
                        removeNotification(true, true);
                    }
                } else if (intent.getAction().equals("com.example.customnotification.action.stopforeground")){
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        // START_STICKY has the system recreate the service after it is killed and call this with a
        // null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Cancels the progress loop, which would otherwise call updateSeekBar on the nulled
        // player.
        seekBarHandler.removeCallbacks(seekBarRunnable);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(mediaActionReceiver);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(progressChangedReceiver);
        stopService();

        BusProvider.getInstance().unregister(this);


    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task ends playback by leaving the foreground and stopping the
        // service.
        stopService();
    }

    public void stopService(){
        stopForeground(true);
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true for the three listed codes marks the error handled, so MediaPlayer won't
        // go on to call an OnCompletionListener; other codes return false.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "MEDIA_ERROR_SERVER_DIED " + extra,
                        Toast.LENGTH_SHORT).show();
                return true;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(this,
                        "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK " + extra,
                        Toast.LENGTH_SHORT).show();
                return true;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(this, "MEDIA_ERROR_UNKNOWN " + extra,
                        Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // A newly loaded item starts only here, once prepareAsync has finished.
        resumeAudio();
    }

    public void playAudioStream(){
        // reset returns the player to idle from any state, which setDataSource needs; afterwards
        // isPlaying is false, so the check below passes.
        mediaPlayer.reset();
        // The notification is posted before preparation so the service enters the foreground at
        // once.
        showNotification(true);
        if (!mediaPlayer.isPlaying()){
            try {
                Uri myUri = Uri.parse(audioInfos.getUrl());
                mediaPlayer.setDataSource(getApplicationContext(), myUri);
                mediaPlayer.prepareAsync();
            }
            catch (IOException e){
                e.printStackTrace();
                Toast.makeText(this, "You can't play this file",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void resumeAudio(){
        if (!mediaPlayer.isPlaying()){
            mediaPlayer.start();
            // Speed is set right after start because changePlaybackSpeed acts only while playing.
            changePlaybackSpeed(playbackSpeed);

        }
    }

    public void stopAudio(){
        if (mediaPlayer.isPlaying()){
            // Rewinds to 0 and pauses, keeping the loaded item so a resume plays from the start;
            // does nothing when already paused.
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
        }
    }

    public void pauseAudio(){
        if (mediaPlayer.isPlaying()){

            mediaPlayer.pause();

        }

    }

    public void changePlaybackSpeed(float speed){
        // setPlaybackParams exists only from API 23; on older versions the speed is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // only for marshmallow and newer versions
            try {
                // Set only while playing; the catch logs an IllegalStateException from a wrong
                // player state instead of crashing.
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }

        }
    }



    private void showNotification(boolean play){
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);

        Intent MainIntent = new Intent(this, AudioPlayerActivity.class);
        MainIntent.setAction("com.example.customnotification.action.main");
        MainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the notification body opens the activity in a new, cleared task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, MainIntent, 0);

        Intent playIntent = new Intent(this, AudioPlayerService.class);
        playIntent.setAction("com.example.customnotification.action.play");
        // This button sends an intent back to this service, handled by the play action in
        // onStartCommand.
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play, playPendingIntent);
        if (play) {
            bigViews.setImageViewResource(R.id.status_bar_play, R.drawable.pause_circle_36dp);
        }

        bigViews.setTextViewText(R.id.status_bar_track_name, audioInfos.getTitle());
        bigViews.setTextViewText(R.id.status_bar_artist_name, audioInfos.getUserName());

        status = new Notification.Builder(this).build();
        status.contentView = bigViews;
        status.flags = Notification.FLAG_ONGOING_EVENT;
        status.icon = R.drawable.ic_launcher;
        status.contentIntent = pendingIntent;
        // 101 is also passed to Picasso below, so the loaded art updates this same notification.
        startForeground(101, status);

        if(audioInfos.getImage() != null) {
            // Picasso loads asynchronously, writes the image into the RemoteViews and reposts
            // notification 101; with no image the launcher icon is loaded.
            Picasso.get().load(audioInfos.getImage()).into(bigViews, R.id.status_bar_album_art, 101, status);
        } else {
            Picasso.get().load(R.drawable.ic_launcher).into(bigViews, R.id.status_bar_album_art, 101, status);
        }

    }

    public void removeNotification(boolean removeForeground, boolean play){
        // stopForeground(true) removes the old notification before showNotification calls
        // startForeground with the new state.
        stopForeground(removeForeground);
        showNotification(play);
    }


    private Runnable seekBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposting first keeps the loop running every second whether or not this tick sends
            // anything.
            seekBarHandler.postDelayed(this, 1000);
            updateSeekBar();
        }
    };

    public void setupSeekBarHandler(){
        seekBarHandler.removeCallbacks(seekBarRunnable);
        seekBarHandler.postDelayed(seekBarRunnable, 1000);
    }

    public void updateSeekBar(){
        // Nothing is sent while paused or stopped, so receivers get no updates then.
        if (mediaPlayer.isPlaying()){
            seekBarIntent.putExtra("currentPosition", mediaPlayer.getCurrentPosition());
            seekBarIntent.putExtra("duration", mediaPlayer.getDuration());
            LocalBroadcastManager.getInstance(this).sendBroadcast(seekBarIntent);
        }
    }

    BroadcastReceiver progressChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // progress is taken as milliseconds, the same unit as the currentPosition values sent
            // above; a missing extra seeks to 0.
            mediaPlayer.seekTo(intent.getIntExtra("progress", 0));
        }};


}
