/*
 * Holds one folder's name, path, selected flag, video count and total size, built up through
 * setters, addSize and incrementVideoCount.
 */
package com.landalia.player2020;

public class VideoFolder {

    private String name = null;
    private String path;
    private Boolean selected = false;
    private long videoCount = 0;
    private long size = 0;

    public String getName() {
        return name;
    }

    public Boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getVideoCount() {
        return videoCount;
    }

    /**
     * Two folders are equal when their names match, ignoring path and counts. Two null names also
     * count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object != null && VideoFolder.class.isAssignableFrom(object.getClass())) {
            String param = ((VideoFolder) object).name;
            if (name != null) {
                return name.equals(param);
            } else if (param == null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the name only, matching equals, so a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    // Setters

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void addSize(long size) {
        this.size += size;
    }

    public void incrementVideoCount() {
        videoCount++;
    }
}
