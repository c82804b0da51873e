/*
 * Plain serializable record for one video: path, display name, folder, album, artist, resolution
 * text, size, thumbnail path, title and numeric id. Because it is Serializable, a list of these
 * can travel in a Bundle, which is how the player activity receives them. The id, turned into a
 * string, keys the saved play position and the played mark.
 */
package com.landalia.player2020;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    /**
     * The player turns this into the file URI it plays, and an empty path makes the player finish.
     */
    private String path;
    private String displayName;
    private String folder;
    private String album;
    private String artist;
    private String resolution;
    private long size;
    private String thumbnailPath;
    private String title;
    private long id;

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }


    public String getFolder() {
        return folder;
    }


    public String getAlbum() {
        return album;
    }


    public String getArtist() {
        return artist;
    }


    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }


    public String getThumbnailPath() {
        return thumbnailPath;
    }


    public String getTitle() {
        return title;
    }

    public long getId() {
        return id;
    }


    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

}
