/*
 * Plays videos in VideoPlayer, starting it from the intents that MainActivity's Videos, Favourites
 * and Folders lists fire. Its helpers build the player from the recorded intent, wait on
 * VideoPlayer's static mediaPlayer, advance the main looper's clock and send touches. The tests
 * cover the time display and seek bar, and the loop options stored in the "loops" preferences.
 * They also cover next and previous with wrap-around, the play and pause controls, resize,
 * orientation and drag gestures. Finally they cover the saved play position, which leaving writes
 * to MainActivity.datasource and the next opening offers through a resume dialog.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.player.activity.MainActivity;
import com.player.mediaplayer.VideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import output1.mv.player.video.audio.R;

import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppTest {

    /**
     * The starting system brightness of 100 is the base that the brightness-drag check adds to.
     */
    @Before
    public void setUpDevice() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 100);
    }

    /** Taps the list's row and opens the player that the tap started. */
    private ActivityController<VideoPlayer> open(MainActivity main, ListView list, int position) {
        clickRow(list, position);
        // The tap only records the started intent, so the player activity is built and set up here
        // from that intent.
        return Robolectric.buildActivity(VideoPlayer.class, nextStarted(main)).setup();
    }

    private ActivityController<VideoPlayer> play(MainActivity main, ListView list, int position)
            throws Exception {
        ActivityController<VideoPlayer> player = open(main, list, position);
        waitUntilPlaying();
        return player;
    }

    /**
     * Polls the shared static player, so it reports on whichever video the activity loaded most
     * recently.
     */
    private static void waitUntilPlaying() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VideoPlayer.mediaPlayer.isPlaying();
            }
        });
    }

    private static String text(VideoPlayer player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper's scheduled tasks for the given time, which moves playback time
     * forward.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rowsOfVideosFavouritesAndFoldersPlayTheirFile() throws Exception {
        video("a.mp4", 65000);
        video("b.mp4", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        clickInRow(videos, 1, R.id.ivFileFavourite);
        ActivityController<VideoPlayer> controller = play(main, videos, 0);
        VideoPlayer player = controller.get();
        assertEquals("a.mp4", text(player, R.id.tvVideoName));
        assertEquals(65000, ((SeekBar) player.findViewById(R.id.seekBar)).getMax());
        // After 2.5 s of playing, the start-time label reads "00:02", while the 65000 ms length
        // reads "01:05" as the end time.
        advance(2500);
        assertEquals("01:05", text(player, R.id.txtEndTime));
        assertEquals("00:02", text(player, R.id.txtStartTime));
        // The player is torn down before the next screen so that each opening starts a fresh
        // activity.
        controller.pause().stop().destroy();

        click(main, R.id.btnFavourites);
        ListView favourites = waitForList(main, R.id.videoList);
        assertEquals("b.mp4", text(play(main, favourites, 0).pause().stop().destroy().get(), R.id.tvVideoName));

        click(main, R.id.btnFolders);
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        clickRow(folders, 0);
        clickRow(folders, rows(folders, R.id.txtTitle).indexOf(storage.getName()));
        // The storage folder lists "......", a.mp4 and b.mp4, so row 2 is b.mp4.
        assertEquals("b.mp4", text(play(main, folders, 2).get(), R.id.tvVideoName));
    }

    @Test
    public void loopOptionsAreKeptAndDecideWhatFollowsTheEnd() throws Exception {
        // Each video lasts 3050 ms, so advancing 3100 ms always runs past the end.
        video("a.mp4", 3050);
        video("b.mp4", 3050);
        MainActivity main = startMain();
        VideoPlayer player = play(main, (ListView) main.findViewById(R.id.videoList), 0).get();
        SharedPreferences loops = player.getSharedPreferences("loops", Context.MODE_PRIVATE);

        click(player, R.id.ibLoopOptions);
        clickInPopup(R.id.cbLoop);
        assertTrue(loops.getBoolean("loop", false));
        clickInPopup(R.id.cbLoopAll);
        // Ticking "loop all" clears "loop", so only one of the two options is on at a time.
        assertFalse(loops.getBoolean("loop", true));
        assertTrue(loops.getBoolean("loopAll", false));
        advance(3100);
        waitUntilPlaying();
        // With "loop all" on, reaching the end moves on to the next video, b.mp4.
        assertEquals("b.mp4", text(player, R.id.tvVideoName));

        click(player, R.id.ibLoopOptions);
        clickInPopup(R.id.cbLoop);
        assertFalse(loops.getBoolean("loopAll", true));
        advance(3100);
        waitUntilPlaying();
        // With "loop" on, the end restarts the same video, and b.mp4 keeps list position 1.
        assertEquals(1, VideoPlayer.videoPositionNo);

        click(player, R.id.ibLoopOptions);
        clickInPopup(R.id.cbLoop);
        advance(3100);
        // Unticking "loop" leaves neither option on, so reaching the end closes the player.
        assertTrue(player.isFinishing());
    }

    /**
     * Each touch is followed by idle so the handlers run before the next event.
     */
    private static void touch(VideoPlayer player, int action, float x, float y, long time) {
        player.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        idle();
    }

    private static void drag(VideoPlayer player, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        touch(player, MotionEvent.ACTION_DOWN, fromX, fromY, time);
        // The drag has no ACTION_UP, so the caller can check the effect while the finger is still
        // down and lift it afterwards.
        touch(player, MotionEvent.ACTION_MOVE, toX, toY, time + 100);
    }

    private static void doubleTap(VideoPlayer player) {
        long time = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point, each lifted after 10 ms, fall within the
        // double-tap window.
        for (long at : new long[]{time, time + 100}) {
            touch(player, MotionEvent.ACTION_DOWN, 160, 200, at);
            touch(player, MotionEvent.ACTION_UP, 160, 200, at + 10);
        }
    }

    private static int icon(VideoPlayer player, int id) {
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndWrapAround() throws Exception {
        video("a.mp4", 10000);
        video("b.mp4", 10000);
        video("c.mp4", 10000);
        MainActivity main = startMain();
        // Starting at b.mp4 (index 1), forward gives c.mp4, then wraps to a.mp4, and backward
        // wraps to c.mp4, then returns to b.mp4.
        VideoPlayer player = play(main, (ListView) main.findViewById(R.id.videoList), 1).get();
        int[] buttons = {R.id.ibForward, R.id.ibForward, R.id.ibaBackward, R.id.ibaBackward};
        String[] names = {"c.mp4", "a.mp4", "c.mp4", "b.mp4"};
        for (int i = 0; i < buttons.length; i++) {
            click(player, buttons[i]);
            waitUntilPlaying();
            assertEquals(names[i], text(player, R.id.tvVideoName));
        }
    }

    @Test
    public void playPauseDoubleTapSeekBarResizeAndOrientationControls() throws Exception {
        video("a.mp4", 10000);
        MainActivity main = startMain();
        ActivityController<VideoPlayer> controller = play(main, (ListView) main.findViewById(R.id.videoList), 0);
        VideoPlayer player = controller.get();
        View ad = player.findViewById(R.id.adView);

        click(player, R.id.ibPlayPause);
        assertFalse(VideoPlayer.mediaPlayer.isPlaying());
        // Pausing shows the ad view and playing hides it again (GONE).
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(R.drawable.ic_play, icon(player, R.id.ibPlayPause));
        click(player, R.id.ibPlayPause);
        assertTrue(VideoPlayer.mediaPlayer.isPlaying());
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(R.drawable.ic_pause, icon(player, R.id.ibPlayPause));

        doubleTap(player);
        assertFalse(VideoPlayer.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, ad.getVisibility());
        doubleTap(player);
        assertTrue(VideoPlayer.mediaPlayer.isPlaying());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, seekBar.getWidth() / 2f, 5, 0));
        }
        idle();
        // A tap at the middle of the bar on a 10000 ms video seeks to about 5000 ms; the bounds
        // leave room for rounding and playback time.
        assertTrue(seekBar.getProgress() > 3000 && seekBar.getProgress() < 7000);
        assertEquals(seekBar.getProgress(), VideoPlayer.mediaPlayer.getCurrentPosition());

        List<String> modes = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            click(player, R.id.ibResize);
            modes.add(text(player, R.id.tvResize));
        }
        // Resize cycles through five modes, so the sixth tap returns to "Fit horizontal".
        assertEquals(Arrays.asList("Fit horizontal", "Fit Vertical", "Fill", "Best Fit", "Center",
                "Fit horizontal"), modes);

        click(player, R.id.ibScreenOrientation);
        // From the starting configuration the button asks for portrait. After the qualifiers
        // become "port" and the change is applied, it asks for landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("port");
        controller.configurationChange();
        click(player, R.id.ibScreenOrientation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // From here a call the media player does not allow in its current state fails the test. So
        // seeking to the end, seeking back to the middle and pressing play must all be valid
        // calls.
        shadowOf(VideoPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        time = SystemClock.uptimeMillis();
        for (float x : new float[]{seekBar.getWidth(), seekBar.getWidth() / 2f}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 5, 0));
            }
        }
        idle();
        click(player, R.id.ibPlayPause);
        assertTrue(VideoPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void dragsSetBrightnessVolumeAndPositionAndVolumeKeysShowTheVolume() throws Exception {
        video("a.mp4", 120000);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        MainActivity main = startMain();
        VideoPlayer player = play(main, (ListView) main.findViewById(R.id.videoList), 0).get();
        int height = player.getWindowManager().getDefaultDisplay().getHeight();

        drag(player, 60, 300, 60, 300 - height / 2);
        // Starting at 100, a drag up half the screen height on the left side is expected to add
        // half of 255: (127 + 100) / 255 ≈ 0.89.
        assertEquals((255 / 2 + 100) / 255f, player.getWindow().getAttributes().screenBrightness, 0.01f);
        touch(player, MotionEvent.ACTION_UP, 60, 300 - height / 2, SystemClock.uptimeMillis());

        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        drag(player, 260, 300, 260, 300 - height / 2);
        // On the right side, the same half-height drag raises the music volume by half its maximum
        // from the starting level of 2.
        assertEquals(max / 2 + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(player, MotionEvent.ACTION_UP, 260, 300 - height / 2, SystemClock.uptimeMillis());

        int before = ((SeekBar) player.findViewById(R.id.seekBar)).getProgress();
        drag(player, 60, 300, 220, 300);
        // A 160 px rightward drag is expected to seek 50 s forward and to show that jump as "[
        // +00:50]".
        assertEquals(before + 50000, VideoPlayer.mediaPlayer.getCurrentPosition());
        assertEquals("[ +00:50]", text(player, R.id.tvTimeForwardBackward));
        touch(player, MotionEvent.ACTION_UP, 220, 300, SystemClock.uptimeMillis());

        assertEquals(View.INVISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
        // A volume-up key press makes the hidden volume panel visible.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutVolume).getVisibility());
    }

    /**
     * Leaves the player at once, on a player that fails on a call made in a wrong state, and waits
     * until the position of the file is saved.
     */
    private static String leave(ActivityController<VideoPlayer> player, final String path) throws Exception {
        // The value saved before leaving is kept so the wait below ends only on a new save, not on
        // one that already existed.
        final String before = MainActivity.datasource.selectData(path);
        shadowOf(VideoPlayer.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String saved = MainActivity.datasource.selectData(path);
                // Saving may finish after destroy returns, hence the polling until the stored
                // value differs from the earlier one.
                return saved != null && !saved.equals(before);
            }
        });
        return MainActivity.datasource.selectData(path);
    }

    private static Dialog waitForResumeDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The resume dialog is recognised by holding a btnResume view, since other dialogs
                // may be the latest one.
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnResume) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void assertNear(int expected, int actual) {
        // The resumed position may be up to 500 ms past the saved one because playback runs on,
        // but it must never be earlier.
        assertTrue(actual + " is not near " + expected, actual >= expected && actual < expected + 500);
    }

    /** Plays the list's first video for five seconds and leaves, which saves its position. */
    private void playAndLeave(MainActivity main, ListView videos, String path) throws Exception {
        ActivityController<VideoPlayer> player = play(main, videos, 0);
        advance(5000);
        leave(player, path);
    }

    /** Opens the list's first video and resumes it, ticking "don't ask again" in the dialog. */
    private ActivityController<VideoPlayer> resumeWithoutAskingAgain(MainActivity main, ListView videos)
            throws Exception {
        ActivityController<VideoPlayer> player = open(main, videos, 0);
        waitForResumeDialog();
        clickInDialog(R.id.cbResumeDialoge);
        clickInDialog(R.id.btnResume);
        waitUntilPlaying();
        return player;
    }

    @Test
    public void leavingSavesThePositionThatTheNextOpeningOffersToResume() throws Exception {
        String path = video("a.mp4", 60050).getAbsolutePath();
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        playAndLeave(main, videos, path);

        // The second opening finds the saved position, so it shows the resume dialog titled with
        // the file name.
        ActivityController<VideoPlayer> player = open(main, videos, 0);
        Dialog dialog = waitForResumeDialog();
        assertEquals("a.mp4", ((TextView) dialog.findViewById(R.id.tvSongTitle)).getText().toString());
        clickInDialog(R.id.btnStartOver);
        waitUntilPlaying();
        // "Start over" ignores the saved position and plays from near 0.
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);
        advance(3000);
        String saved = leave(player, path);

        player = resumeWithoutAskingAgain(main, videos);
        assertNear(Integer.parseInt(saved), VideoPlayer.mediaPlayer.getCurrentPosition());
        advance(3000);
        saved = leave(player, path);

        Dialog last = ShadowDialog.getLatestDialog();
        play(main, videos, 0);
        // With "don't ask again" ticked, no new dialog appears and the saved position is resumed
        // directly.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertNear(Integer.parseInt(saved), VideoPlayer.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void aVideoWithNoSavedPositionPlaysFromTheStartAfterAnotherResumed() throws Exception {
        String path = video("a.mp4", 60050).getAbsolutePath();
        video("b.mp4", 60050);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        playAndLeave(main, videos, path);

        ActivityController<VideoPlayer> player = open(main, videos, 0);
        Dialog dialog = waitForResumeDialog();
        clickInDialog(R.id.btnResume);
        waitUntilPlaying();
        click(player.get(), R.id.ibForward);
        waitUntilPlaying();
        assertEquals("b.mp4", text(player.get(), R.id.tvVideoName));
        // b.mp4 has no saved position, so moving to it shows no resume dialog and starts near 0.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);
        player.pause().stop().destroy();

        player = resumeWithoutAskingAgain(main, videos);
        player.pause().stop().destroy();
        // b.mp4 still has no saved position after "don't ask again" was ticked, so it plays from
        // the start.
        play(main, videos, 1);
        assertTrue(VideoPlayer.mediaPlayer.getCurrentPosition() < 1000);
    }
}
