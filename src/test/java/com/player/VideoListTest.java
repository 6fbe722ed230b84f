/*
 * Covers what the Videos and Favourites lists do to a file: starring, deleting, renaming and
 * sharing. It checks the file on disk, the list rows and the favourites kept in
 * MainActivity.datasource. Each test builds its videos through the AppTest helpers, starts
 * MainActivity and works through row icons, the long-press dialog or the options popup. It then
 * checks that a later search does not bring back removed or renamed entries.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.player.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import output1.mv.player.video.audio.R;

/** Favourites, delete, rename and share on the Videos and Favourites screens. */
public class VideoListTest extends AppTest {

    /**
     * Switching screens loads the list again, so the caller waits for the new videoList rather
     * than reusing a view found earlier.
     */
    private ListView showFavourites(MainActivity main) throws Exception {
        click(main, R.id.btnFavourites);
        return waitForList(main, R.id.videoList);
    }

    /**
     * Reports which drawable resource the row's star was built from, so the test can tell the
     * favourite and unfavourite icons apart.
     */
    private static int icon(ListView list, int position) {
        idle();
        ImageView star = (ImageView) list.getChildAt(position).findViewById(R.id.ivFileFavourite);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /** Holds a touch on the row's left edge past the long-press timeout, then lifts it. */
    private static void longPress(ListView list, int position) {
        idle();
        View row = list.getChildAt(position);
        // The touch lands 2 px in from the left at the row's vertical middle, away from the star
        // and options icons on the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Waiting the tap timeout plus the long-press timeout plus 100 ms makes the long press
        // fire before ACTION_UP, so the lift does not count as a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 2, y, 0));
        idle();
    }

    @Test
    public void starMakesAFavouriteThatTheFavouritesScreenListsAndRemoves() throws Exception {
        video("a.mp4", 1000);
        File b = video("b.mp4", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        // Row 1 is b.mp4 and starts as unfavourite; a tap on its star switches the icon to the
        // favourite drawable.
        assertEquals(R.drawable.ic_unfavourite, icon(videos, 1));
        clickInRow(videos, 1, R.id.ivFileFavourite);
        assertEquals(R.drawable.ic_favourite, icon(videos, 1));

        ListView favourites = showFavourites(main);
        assertEquals(Collections.singletonList("b.mp4"), rows(favourites, R.id.txtTitle));
        clickInRow(favourites, 0, R.id.ivFileFavourite);
        assertEquals(0, favourites.getAdapter().getCount());
        assertFalse(MainActivity.datasource.checkFavouriteOrNot(b.getAbsolutePath()));
        // A search after removal must not bring the unstarred video back, so the filter works on
        // the updated favourites.
        search(main, "b");
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void deleteFromTheVideosScreenByLongPressOrOptionsMenu() throws Exception {
        File a = video("a.mp4", 1000);
        File b = video("b.mp4", 1000);
        video("c.mp4", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        clickInRow(videos, 0, R.id.ivFileFavourite);

        // Row 0 (a.mp4) was starred first so that deleting it can also be checked to remove the
        // favourite.
        longPress(videos, 0);
        // A long press must open the delete alert rather than start the player.
        assertNull(nextStarted(main));
        clickAlertButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        longPress(videos, 0);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(Arrays.asList("b.mp4", "c.mp4"), rows(videos, R.id.txtTitle));
        assertFalse(MainActivity.datasource.checkFavouriteOrNot(a.getAbsolutePath()));

        // The Videos screen's options menu deletes through its own dialog with an OK button,
        // whereas the Favourites screen below confirms through a standard AlertDialog.
        clickInRow(videos, 0, R.id.ivFileOptions);
        clickInPopup(R.id.tvDeleteFileOptions);
        clickInDialog(R.id.btnOkDeleteFileDialoge);
        assertFalse(b.exists());
        assertEquals(Collections.singletonList("c.mp4"), rows(videos, R.id.txtTitle));
        // Filtering and then clearing the search must not restore b.mp4, so the full list behind
        // the filter was updated by the delete.
        search(main, "c");
        search(main, "");
        assertEquals(Collections.singletonList("c.mp4"), rows(videos, R.id.txtTitle));
    }

    @Test
    public void deleteFromTheFavouritesScreenByLongPressOrOptionsMenu() throws Exception {
        File a = video("a.mp4", 1000);
        File b = video("b.mp4", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        clickInRow(videos, 0, R.id.ivFileFavourite);
        clickInRow(videos, 1, R.id.ivFileFavourite);
        ListView favourites = showFavourites(main);

        longPress(favourites, 0);
        assertNull(nextStarted(main));
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(Collections.singletonList("b.mp4"), rows(favourites, R.id.txtTitle));

        clickInRow(favourites, 0, R.id.ivFileOptions);
        clickInPopup(R.id.tvDeleteFileOptions);
        // On Favourites the options-menu delete is confirmed with the alert's positive button, and
        // afterwards no favourite record is left.
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals(0, favourites.getAdapter().getCount());
        assertTrue(MainActivity.datasource.findAllFavourites().isEmpty());
        search(main, "b");
        assertEquals(0, favourites.getAdapter().getCount());
    }

    @Test
    public void renameMovesTheFileTheRowAndTheFavourite() throws Exception {
        File a = video("a.mp4", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        clickInRow(videos, 0, R.id.ivFileFavourite);

        clickInRow(videos, 0, R.id.ivFileOptions);
        clickInPopup(R.id.tvRenameFileOptions);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFileNameRenameDialoge)).setText("z.mp4");
        clickInDialog(R.id.btnRenameRenameDialoge);
        File z = new File(storage, "z.mp4");
        assertFalse(a.exists());
        assertTrue(z.exists());
        assertEquals(Collections.singletonList("z.mp4"), rows(videos, R.id.txtTitle));
        assertTrue(MainActivity.datasource.checkFavouriteOrNot(z.getAbsolutePath()));

        ListView favourites = showFavourites(main);
        clickInRow(favourites, 0, R.id.ivFileOptions);
        clickInPopup(R.id.tvRenameFileOptions);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("y.mp4");
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        File y = new File(storage, "y.mp4");
        assertTrue(y.exists());
        assertEquals(Collections.singletonList("y.mp4"), rows(favourites, R.id.txtTitle));
        // The favourite record is moved to the new path rather than left on z.mp4.
        assertEquals(y.getAbsolutePath(), MainActivity.datasource.findAllFavourites().get(0).getPath());
    }

    @Test
    public void shareOpensAChooserWithTheFile() throws Exception {
        File a = video("a.mp4", 1000);
        MainActivity main = startMain();
        clickInRow((ListView) main.findViewById(R.id.videoList), 0, R.id.ivFileOptions);
        clickInPopup(R.id.tvShareFileOptions);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share action is wrapped in a chooser, and the inner ACTION_SEND carries the file's
        // Uri as its stream.
        assertEquals(Uri.fromFile(a), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
