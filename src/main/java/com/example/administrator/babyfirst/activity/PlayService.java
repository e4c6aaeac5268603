/*
 * Runs the alarm sound as a started, unbound service. The first start command builds a MediaPlayer
 * on the alarm audio stream, points it at the app's raw resource and prepares it synchronously.
 * Later start commands reuse that same player and only start it if it is not already playing.
 * Stopping the service stops and releases the player.
 */
package com.example.administrator.babyfirst.activity;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the alarm (raw m_30s) from start until the service is stopped, starting it again each time it ends.
 */
public class PlayService extends Service {

    private static final String TAG = "PlayService";
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The player exists at most once per service instance, so repeated startService calls
        // never stack a second sound.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/raw/m_30s"));
                mediaPlayer.setOnCompletionListener(MediaPlayer::start);
                mediaPlayer.prepare();
            } catch (Exception e) {
                Log.e(TAG, "alarm not playable", e);
                mediaPlayer.release();
                mediaPlayer = null;
                return START_NOT_STICKY;
            }
        }
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // START_NOT_STICKY means that if the system kills the process, the service is not
        // recreated, so the alarm does not resume by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is null here when setup failed or no start command ever arrived.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
}
