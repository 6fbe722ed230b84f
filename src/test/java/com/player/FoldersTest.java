/*
 * Drives the Folders screen of MainActivity through a small storage tree of files that the test
 * makes. It walks from the single "Storage" root into the storage folder, into a subfolder and
 * back. It then taps a song and a video, checking which player activity each tap starts and what
 * shared state it leaves for that player. File creation, the clicks and the row reading come from
 * the AppTest helpers.
 */
package com.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.player.activity.MainActivity;
import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicRetriever;
import com.player.fragments.FragmentDirectory;
import com.player.mediaplayer.VideoPlayer;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import output1.mv.player.video.audio.R;

public class FoldersTest extends AppTest {

    @Test
    public void browsesIntoFoldersAndBackAndOpensVideosAndSongs() throws Exception {
        File clip = file("clip.mp4");
        File song = file("song.mp3");
        // The subfolder and the text file exist only to check the listing: the folder shows as a
        // row, while notes.txt never shows up among the rows.
        file("movies/inner.mkv");
        file("notes.txt");
        MainActivity main = startMain();
        click(main, R.id.btnFolders);
        ListView list = (ListView) main.findViewById(R.id.directoryList);
        assertEquals(Collections.singletonList("Storage"), rows(list, R.id.txtTitle));

        clickRow(list, 0);
        assertEquals("......", rows(list, R.id.txtTitle).get(0));
        clickRow(list, rows(list, R.id.txtTitle).indexOf(storage.getName()));
        // The listing is the parent entry followed by the folder and media entries in name order,
        // so row 2 is "movies" and row 3 is song.mp3.
        assertEquals(Arrays.asList("......", "clip.mp4", "movies", "song.mp3"), rows(list, R.id.txtTitle));
        assertEquals("Up to parent folder", rows(list, R.id.txtSize).get(0));
        clickRow(list, 2);
        assertEquals(Arrays.asList("......", "inner.mkv"), rows(list, R.id.txtTitle));
        clickRow(list, 0);
        assertEquals(Arrays.asList("......", "clip.mp4", "movies", "song.mp3"), rows(list, R.id.txtTitle));

        // Opening a song starts AudioPlayer but leaves the folder list unchanged, so the count
        // stays at four rows after the tap.
        clickRow(list, 3);
        Intent audio = nextStarted(main);
        assertEquals(AudioPlayer.class.getName(), audio.getComponent().getClassName());
        assertEquals(song.getAbsolutePath(), MusicRetriever.mItems.get(0).getPath());
        assertEquals(4, list.getAdapter().getCount());

        clickRow(list, 1);
        Intent video = nextStarted(main);
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        // A video opened from a folder is marked with the "directory" list kind, and the tapped
        // file is left in FragmentDirectory.mediaFile for the player to read.
        assertEquals("directory", video.getStringExtra("isVideoList"));
        assertEquals(clip.getAbsolutePath(), FragmentDirectory.mediaFile.getPath());
    }
}
