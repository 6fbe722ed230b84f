package com.player.utils;

import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Helpers shared by the lists and the player: duration text, folder listing and view position.
 */
public class StorageDirectories {

    private static final String[] MEDIA_EXTENSIONS = {".mp3", ".mp4", ".mkv", ".flv"};

    /**
     * Formats a duration as mm:ss, with the hours in front from one hour on. For example, 65000
     * gives "01:05" and 3723000 gives "01:02:03".
     */
    public static String MillisecondsToHoursMinutesSeconds(long milliseconds) {
        long seconds = milliseconds / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Returns the folder's sub-folders and media files sorted by name, hidden ones left out. The
     * list is empty when the folder can't be listed.
     */
    public static ArrayList<File> getfile(File folder) {
        ArrayList<File> files = new ArrayList<>();
        File[] listed = folder.listFiles();
        if (listed == null) {
            return files;
        }
        for (File file : listed) {
            if (!file.isHidden() && (file.isDirectory() || isMediaFile(file.getName()))) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return files;
    }

    private static boolean isMediaFile(String name) {
        String lowerName = name.toLowerCase(Locale.US);
        for (String extension : MEDIA_EXTENSIONS) {
            if (lowerName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the view's bounds on the screen.
     */
    public static Rect locateView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }
}
