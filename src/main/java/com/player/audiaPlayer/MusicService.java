/*
 * Plays one song in the background. An ACTION_PLAY start releases any previous player, then
 * prepares MusicRetriever.mItems at position asynchronously; onPrepared starts it. An ACTION_STOP
 * start releases the player and stops the service. The player, its state and the position are
 * static so screens can read and change them without binding.
 */
package com.player.audiaPlayer;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays MusicRetriever.mItems.get(position) in the background. The player and its state are
 * static so the audio and video screens can pause or stop it.
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener {

    /**
     * AudioTest checks the STOP string value, so changing either string needs matching test
     * changes.
     */
    public static final String ACTION_PLAY = "com.player.audiaPlayer.action.PLAY";
    public static final String ACTION_STOP = "com.player.audiaPlayer.action.STOP";

    public enum State {
        Stopped, Preparing, Playing, Paused
    }

    public static MediaPlayer mPlayer;
    /**
     * playSong moves it to Preparing, onPrepared to Playing, and releasePlayer back to Stopped.
     * AudioPlayer switches it between Playing and Paused.
     */
    public static State mState = State.Stopped;
    /**
     * Callers must set this before sending ACTION_PLAY; it is read only when playSong runs.
     */
    public static int position;
    private static MusicService instance;

    public static MusicService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action leaves the player alone. START_NOT_STICKY keeps the system from
        // restarting the service after it is killed.
        if (ACTION_PLAY.equals(intent.getAction())) {
            playSong();
        } else if (ACTION_STOP.equals(intent.getAction())) {
            releasePlayer();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void playSong() {
        // Releasing first ensures that starting another song never leaves two players sounding.
        releasePlayer();
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            // If the path can't be opened, the exception falls to the catch, which releases the
            // new player and resets the state to Stopped.
            mPlayer.setDataSource(MusicRetriever.mItems.get(position).getPath());
            mState = State.Preparing;
            // Returns at once; playback begins only when onPrepared runs.
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        mState = State.Playing;
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mState = State.Stopped;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is offered.
        return null;
    }
}
