package com.pelmetro.inplay.sceneSeek.model;

/**
 * One entry of a scene-seek thumbnail description: the time range it covers, in ms, and the tile
 * of the image file that shows it.
 */
public class SceneSeekSegment {
    private final long startMs;
    private final long endMs;
    private final String fileName;
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public SceneSeekSegment(long startMs, long endMs, String fileName, int x, int y, int width, int height) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.fileName = fileName;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * True when the position lies in [start, end).
     */
    public boolean contains(long positionMs) {
        return positionMs >= startMs && positionMs < endMs;
    }

    public String getFileName() {
        return fileName;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
