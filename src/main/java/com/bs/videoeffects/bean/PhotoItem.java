package com.bs.videoeffects.bean;

/**
 * One saved photo of the studio lists. The natural order is newest first, by date.
 */
public class PhotoItem implements Comparable<PhotoItem> {
    public boolean selected = false;

    private String name;
    private String path;
    private long date;
    private String size;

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

    /**
     * The file's last-modified time in milliseconds since the epoch.
     */
    public long getCreateTime() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int compareTo(PhotoItem other) {
        return Long.compare(other.date, date);
    }
}
