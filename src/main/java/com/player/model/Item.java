/*
 * Holds one song's fields, filled through setters. MusicService reads the path to play the song,
 * and AudioPlayer shows the title. Only title, path and time have getters; the other fields are
 * set but have no getter here.
 */
package com.player.model;

/**
 * An audio row from the media store, or an mp3 picked on the Folders screen.
 */
public class Item {
    private int id;
    private String title;
    private String artist;
    private String album;
    private String path;
    /**
     * A long, unlike the String time field.
     */
    private long duration;
    /**
     * Text, unlike the numeric duration field.
     */
    private String time;

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
