/*
 * Shows the title of the song at MusicService.position and starts MusicService with the play
 * action, so the service plays that song. The play/pause button then pauses or resumes the
 * service's static player directly. While doing so it writes the matching state back into the
 * service, so both sides agree. A static instance field lets other code reach the live screen.
 */
package com.player.audiaPlayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import output1.mv.player.video.audio.R;

/**
 * Shows the song MusicService plays and pauses or resumes it.
 */
public class AudioPlayer extends Activity implements View.OnClickListener {

    /**
     * isPlaying follows the button: it is set true on create and flipped by each tap.
     */
    public static boolean isBackPressed, isPlaying;
    /**
     * Set in onCreate and cleared in onDestroy. Other classes can call getInstance to reach the
     * open screen, and get null when none is open.
     */
    private static AudioPlayer instance;
    private ImageButton ibPlayPause;

    public static AudioPlayer getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        instance = this;
        TextView tvTitle = (TextView) findViewById(R.id.tvAudioTitle);
        // MusicRetriever.mItems must already be filled and MusicService.position set before this
        // screen starts, or the get throws.
        tvTitle.setText(MusicRetriever.mItems.get(MusicService.position).getTitle());
        ibPlayPause = (ImageButton) findViewById(R.id.ibAudioPlayPause);
        ibPlayPause.setOnClickListener(this);
        // Android requires explicit intents for startService, so the action alone is resolved to
        // the one service in the manifest that answers it.
        startService(createExplicitFromImplicitIntent(this, new Intent(MusicService.ACTION_PLAY)));
        // Set true before the service has prepared the file, so it reflects the request, not the
        // player.
        isPlaying = true;
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until the service has created a player.
        if (MusicService.mPlayer == null) {
            return;
        }
        // The player's own isPlaying decides the branch, so the button stays correct even if the
        // service was paused from elsewhere.
        if (MusicService.mPlayer.isPlaying()) {
            MusicService.mPlayer.pause();
            MusicService.mState = MusicService.State.Paused;
            ibPlayPause.setImageResource(R.drawable.ic_play);
            isPlaying = false;
        } else {
            MusicService.mPlayer.start();
            MusicService.mState = MusicService.State.Playing;
            ibPlayPause.setImageResource(R.drawable.ic_pause);
            isPlaying = true;
        }
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older screen's late onDestroy from clearing a newer screen that has
        // already replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Makes an implicit service intent explicit, naming the one service of the manifest that
     * answers its action; null when none or several do.
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        // A flags value of 0 means no extra filtering of matches.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // For example, zero matching services or two of them both give null.
        if (services == null || services.size() != 1) {
            return null;
        }
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                services.get(0).serviceInfo.name));
        return explicitIntent;
    }
}
