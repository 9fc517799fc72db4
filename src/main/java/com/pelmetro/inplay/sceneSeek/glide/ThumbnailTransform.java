/*
 * A Glide bitmap transformation that cuts one tile out of a full thumbnail image. The tile's x, y,
 * width and height are copied from the segment at construction. equals, hashCode and the disk
 * cache key all depend on those four numbers, so requests for the same tile share Glide's cached
 * results.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelmetro.inplay.sceneSeek.model.SceneSeekSegment;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Crops a scene-seek segment's tile out of the thumbnail image.
 */
public class ThumbnailTransform extends BitmapTransformation {
    private static final String ID = "com.pelmetro.inplay.sceneSeek.glide.ThumbnailTransform";
    /**
     * These bytes are written first into the disk cache key, which keeps this transform's keys
     * apart from those of other transformations.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public ThumbnailTransform(SceneSeekSegment segment) {
        this.x = segment.getX();
        this.y = segment.getY();
        this.width = segment.getWidth();
        this.height = segment.getHeight();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth, outHeight and the pool are ignored, so a tile at x=0, y=0, width=32, height=18
        // always gives a 32×18 bitmap. A tile that reaches past the image's edge makes
        // createBitmap throw IllegalArgumentException.
        return Bitmap.createBitmap(toTransform, x, y, width, height);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThumbnailTransform)) {
            return false;
        }
        ThumbnailTransform other = (ThumbnailTransform) o;
        return x == other.x && y == other.y && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * (x + 31 * (y + 31 * (width + 31 * height)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The buffer is 16 bytes: four ints of 4 bytes each, in the order x, y, width, height.
        messageDigest.update(ByteBuffer.allocate(16).putInt(x).putInt(y).putInt(width).putInt(height).array());
    }
}
