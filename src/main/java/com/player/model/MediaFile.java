package com.player.model;

import android.graphics.Bitmap;

/**
 * A video row, or a stored resume position when only path and time are set.
 */
public class MediaFile {
    private long id;
    private String name;
    private String path;
    /**
     * Duration text in the lists; the saved position in milliseconds in a resume row.
     */
    private String time;
    private Bitmap thumbnail;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
