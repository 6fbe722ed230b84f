/*
 * Base for the app's Robolectric tests. Before each test it resets the fake media store and the
 * static music player, then prepares external storage. Its helpers create files known both to the
 * shadow media player and to the fake store, start the launcher, drive clicks, and read list rows.
 * waitFor repeatedly drains the main looper and polls, so work finished on background threads gets
 * posted back and seen.
 */
package com.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.player.activity.MainActivity;
import com.player.audiaPlayer.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import output1.mv.player.video.audio.R;

/** Starts the app on files the test made, and waits for its background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected File storage;

    /**
     * Runs before each test: the fake store's lists and MusicService.mPlayer are static and would
     * otherwise carry over between tests.
     */
    @Before
    public void setUpStorage() {
        TestMediaStore.videos.clear();
        TestMediaStore.audios.clear();
        MusicService.mPlayer = null;
        // Registers the fake store under the media store authority, so the app's media queries are
        // answered from it.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
    }

    protected File file(String name) throws IOException {
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writing the name gives each file distinct, non-empty content.
            out.write(name.getBytes());
        }
        // Robolectric's media player only accepts data sources it was told about. This one gets a
        // 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    protected File video(String name, long durationMs) throws IOException {
        File file = file(name);
        // Registers the file again, replacing the generic 60000 ms with the video's own duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        TestMediaStore.addVideo(file, durationMs);
        return file;
    }

    protected File audio(String name, String title, long durationMs) throws IOException {
        File file = file(name);
        TestMediaStore.addAudio(file, title, durationMs);
        return file;
    }

    /** Starts the launcher and waits until its Videos list is loaded. */
    protected MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the Videos list, since its adapter is set only after loading finishes.
        waitForList(main, R.id.videoList);
        return main;
    }

    protected ListView waitForList(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(id);
                // The list must exist and have an adapter; an empty adapter still counts as
                // loaded.
                return list != null && list.getAdapter() != null;
            }
        });
        return (ListView) activity.findViewById(id);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds, with 5 ms sleeps so background threads get time to post
        // their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    protected static void search(MainActivity main, String text) {
        ((EditText) main.findViewById(R.id.etSearch)).setText(text);
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The texts of the list's rows, as its adapter binds them. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter bind a fresh row for every position, including
            // rows not on screen.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Clicks the view, as laid out, of the list's row. */
    protected static void clickInRow(ListView list, int position, int viewId) {
        idle();
        // Only visible rows exist as children, so the position is shifted by the first visible
        // one; for example, position 5 with 3 first visible is child 2.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(viewId).performClick();
        idle();
    }

    protected static void clickRow(ListView list, int position) {
        idle();
        // The position is also passed as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Clicks an item of the popup window that the app opened last. */
    protected static void clickInPopup(int viewId) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(viewId).performClick();
        idle();
    }

    protected static void clickInDialog(int viewId) {
        ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        idle();
    }

    protected static void clickAlertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }
}
