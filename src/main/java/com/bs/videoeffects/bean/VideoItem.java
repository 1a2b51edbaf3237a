package com.bs.videoeffects.bean;

/**
 * One saved video of the studio lists. The natural order is newest first, by date.
 */
public class VideoItem implements Comparable<VideoItem> {
    public boolean selected = false;

    private String name;
    private String path;
    private final long duration;
    private final String size;
    private final long date;

    /**
     * duration is in milliseconds, size the formatted file size and date the last-modified time
     * in milliseconds since the epoch. The lists show none of id, artist, album and thumbnail.
     */
    public VideoItem(int id, String name, String artist, String album, String path, long duration,
                     String thumbnail, String size, long date) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.date = date;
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

    public long getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    public long getCreateTime() {
        return date;
    }

    @Override
    public int compareTo(VideoItem other) {
        return Long.compare(other.date, date);
    }
}
