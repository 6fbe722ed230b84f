/*
 * Exercises MainActivity's start screen and its navigation over media rows served by
 * TestMediaStore. It checks the sorting, duration text and empty-state label of the Videos list,
 * and which fragment each bottom control puts into the container. It also checks how the search
 * text filters the Videos, Favourites, Audios and Folders lists.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.player.activity.MainActivity;
import com.player.fragments.FragmentAbout;
import com.player.fragments.FragmentAudios;
import com.player.fragments.FragmentDirectory;
import com.player.fragments.FragmentFavouritesVideos;
import com.player.fragments.FragmentHelp;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import output1.mv.player.video.audio.R;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsVideosSortedByNameWithDurations() throws Exception {
        video("c.mp4", 1000);
        // Clears the duration of the first store row, the one for c.mp4, so its size cell is
        // expected to be empty rather than a formatted time.
        TestMediaStore.videos.get(0).put(MediaStore.MediaColumns.DURATION, null);
        video("b.mp4", 65000);
        video("a.mp4", 3723000);
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.videoList);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), rows(list, R.id.txtTitle));
        // Durations are shown as hh:mm:ss when an hour or more, else mm:ss: 3723000 ms is 1 h 2
        // min 3 s, giving "01:02:03", and 65000 ms is 1 min 5 s, giving "01:05".
        assertEquals(Arrays.asList("01:02:03", "01:05", ""), rows(list, R.id.txtSize));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());
    }

    @Test
    public void withoutVideosTheNoFileLabelShows() throws Exception {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());
    }

    @Test
    public void eachControlShowsItsScreen() throws Exception {
        MainActivity main = startMain();
        // The two arrays pair up by index, so each button is checked against the fragment class at
        // the same position.
        int[] buttons = {R.id.btnFavourites, R.id.btnAudios, R.id.btnFolders, R.id.btnHelp, R.id.btnAbout};
        Class<?>[] screens = {FragmentFavouritesVideos.class, FragmentAudios.class, FragmentDirectory.class,
                FragmentHelp.class, FragmentAbout.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            assertTrue(screens[i].isInstance(main.getFragmentManager().findFragmentById(R.id.container)));
        }
    }

    @Test
    public void searchNarrowsTheShownListByNamePrefixAndEmptyTextShowsAll() throws Exception {
        video("Alpha.mp4", 1000);
        video("beta.mp4", 1000);
        video("alps.mp4", 1000);
        audio("rock.mp3", "Rock", 1000);
        audio("hard.mp3", "Hard Rock", 1000);
        MainActivity main = startMain();
        ListView videos = (ListView) main.findViewById(R.id.videoList);
        // "AL" keeps "Alpha.mp4" and "alps.mp4" but drops "beta.mp4", so matching is a
        // case-insensitive name prefix.
        search(main, "AL");
        assertEquals(Arrays.asList("Alpha.mp4", "alps.mp4"), rows(videos, R.id.txtTitle));
        search(main, "");
        assertEquals(3, videos.getAdapter().getCount());

        // In the sorted list Alpha.mp4, alps.mp4, beta.mp4, rows 0 and 2 are Alpha and beta, so
        // only those two become favourites.
        clickInRow(videos, 0, R.id.ivFileFavourite);
        clickInRow(videos, 2, R.id.ivFileFavourite);
        click(main, R.id.btnFavourites);
        ListView favourites = waitForList(main, R.id.videoList);
        search(main, "B");
        assertEquals(Collections.singletonList("beta.mp4"), rows(favourites, R.id.txtTitle));

        click(main, R.id.btnAudios);
        ListView songs = waitForList(main, R.id.audioList);
        // "ro" matches the title "Rock" but not "Hard Rock", so audio search is a prefix match on
        // the title, not a substring match.
        search(main, "ro");
        assertEquals(Collections.singletonList("Rock"), rows(songs, R.id.txtTitle));

        click(main, R.id.btnFolders);
        ListView folders = (ListView) main.findViewById(R.id.directoryList);
        clickRow(folders, 0);
        search(main, storage.getName());
        assertEquals(Collections.singletonList(storage.getName()), rows(folders, R.id.txtTitle));
    }
}
