/*
 * Tests the Audio screen and the music service end to end. A tapped song opens AudioPlayer, which
 * starts MusicService through a recorded intent. The tests run that service by hand, then check
 * what the shadow player plays and how the pause button and a video start affect it. Row texts and
 * the no-file label are checked against songs registered in the fake store.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.mediaplayer.VideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import output1.mv.player.video.audio.R;

public class AudioTest extends AppTest {

    /**
     * Waits for the adapter because the audio list loads after the button's screen switch.
     */
    private ListView showAudio(MainActivity main) throws Exception {
        click(main, R.id.btnAudios);
        return waitForList(main, R.id.audioList);
    }

    /** Opens the audio player that a tap started, and the music service that it started. */
    private AudioPlayer openAudioPlayer(MainActivity main) {
        // Robolectric records started activities and services rather than running them, so the
        // test builds the player from the launcher's intent and then the service from the
        // player's.
        AudioPlayer player = Robolectric.buildActivity(AudioPlayer.class, nextStarted(main)).setup().get();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MusicService.class, play).create().startCommand(0, 1);
        // Lets the shadow player finish its zero-delay preparation, so onPrepared has started
        // playback.
        idle();
        return player;
    }

    private static void assertPlaying(File file) {
        assertTrue(MusicService.mPlayer.isPlaying());
        // Compares the shadow player's data source with the file, which proves which song is
        // loaded.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(MusicService.mPlayer).getDataSource());
    }

    @Test
    public void audioListShowsSongsWithTitleAndDuration() throws Exception {
        audio("one.mp3", "One", 65000);
        audio("two.mp3", "Two", 5000);
        // The first showing reads a duration that is not a number and must still produce a list.
        TestMediaStore.audios.get(0).put(MediaStore.MediaColumns.DURATION, "unknown");
        MainActivity main = startMain();
        showAudio(main);
        // Once the value is numeric, showing the screen again must re-query the store, so the
        // first row reads 01:05 (65000 ms) and the second 00:05.
        TestMediaStore.audios.get(0).put(MediaStore.MediaColumns.DURATION, 65000L);
        click(main, R.id.btnVideos);
        ListView songs = showAudio(main);
        assertEquals(Arrays.asList("One", "Two"), rows(songs, R.id.txtTitle));
        assertEquals(Arrays.asList("01:05", "00:05"), rows(songs, R.id.txtSize));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvAudioNoFileFound).getVisibility());
    }

    @Test
    public void withoutSongsTheNoFileLabelShows() throws Exception {
        MainActivity main = startMain();
        showAudio(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAudioNoFileFound).getVisibility());
    }

    @Test
    public void aTappedSongPlaysInTheMusicServiceAndPausesAndResumes() throws Exception {
        audio("one.mp3", "One", 65000);
        File two = audio("two.mp3", "Two", 65000);
        MainActivity main = startMain();
        // Row 1 is the second song, so the title and data source must be those of two.mp3.
        clickRow(showAudio(main), 1);
        AudioPlayer player = openAudioPlayer(main);
        assertEquals("Two", ((TextView) player.findViewById(R.id.tvAudioTitle)).getText().toString());
        assertPlaying(two);

        // Each tap flips the real player state, checked after each click.
        click(player, R.id.ibAudioPlayPause);
        assertFalse(MusicService.mPlayer.isPlaying());
        click(player, R.id.ibAudioPlayPause);
        assertTrue(MusicService.mPlayer.isPlaying());
    }

    @Test
    public void anMp3OnTheFoldersScreenPlaysAndAVideoStopsTheMusic() throws Exception {
        File song = file("song.mp3");
        video("clip.mp4", 10000);
        MainActivity main = startMain();
        click(main, R.id.btnFolders);
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        clickRow(folders, 0);
        // After the first row, the test opens the row named after the storage folder, whose
        // listing must have clip.mp4 at row 1 and song.mp3 at row 2.
        clickRow(folders, rows(folders, R.id.txtTitle).indexOf(storage.getName()));
        clickRow(folders, 2);
        AudioPlayer player = openAudioPlayer(main);
        assertPlaying(song);

        clickRow(folders, 1);
        // Only setting up the video screen is needed: the assertions after it expect that step to
        // release the music player, reset the state to Stopped, close the audio screen and request
        // the STOP action.
        Robolectric.buildActivity(VideoPlayer.class, nextStarted(main)).setup();
        assertNull(MusicService.mPlayer);
        assertEquals(MusicService.State.Stopped, MusicService.mState);
        assertTrue(player.isFinishing());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.player.audiaPlayer.action.STOP", stop.getAction());
    }
}
