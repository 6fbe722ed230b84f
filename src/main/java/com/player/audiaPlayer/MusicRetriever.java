package com.player.audiaPlayer;

import com.player.fragments.FragmentAudios;
import com.player.fragments.FragmentDirectory;
import com.player.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs MusicService plays from, indexed by MusicService.position.
 */
public class MusicRetriever {

    public static List<Item> mItems = new ArrayList<Item>();

    /**
     * Takes the Audio screen's songs, in the order shown.
     */
    public static void prepare() {
        mItems.clear();
        mItems.addAll(FragmentAudios.mediaFiles);
    }

    /**
     * Adds the mp3 picked on the Folders screen.
     */
    public static void prepareDirectory() {
        mItems.add(FragmentDirectory.item);
    }
}
