/*
 * Extends Glide's RequestManager so that each request it starts is an ImageRequestBuilder and its
 * stored options are a GlideRequestOptions. as() is the single place where a builder is made. The
 * as*, download and load overrides call the RequestManager versions, which reach that as(), and
 * they only narrow the returned type with a cast. setRequestOptions converts plain RequestOptions
 * as they come in, so builders made later start from the subclass. Instances come from the
 * GlideRequests::new factory in GeneratedAppGlideModuleImpl, not from app code.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The request manager Glide hands out through GlideHelper: its requests are ImageRequestBuilders
 * and its default options GlideRequestOptions.
 */
public class GlideRequests extends RequestManager {
  /**
   * Glide calls this through the factory with the lifecycle and tree node it tracks, and the
   * arguments go unchanged to RequestManager.
   */
  public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  /**
   * The resourceClass fixes the decoded type: as(Bitmap.class), for example, yields an
   * ImageRequestBuilder<Bitmap>.
   */
  @Override
  @CheckResult
  @NonNull
  public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every other as*, load and download call below starts here.
    return new ImageRequestBuilder<>(glide, this, resourceClass, context);
  }

  /**
   * A GlideRequestOptions is stored as given. Any other RequestOptions is applied onto a new
   * GlideRequestOptions, which keeps its settings while the stored type is always the subclass.
   */
  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    super.setRequestOptions(toSet instanceof GlideRequestOptions
        ? toSet : new GlideRequestOptions().applyOptions(toSet));
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Bitmap> asBitmap() {
    // The unchecked cast holds because RequestManager.asBitmap builds its builder through the
    // overridden as(), and the same holds for each cast below.
    return (ImageRequestBuilder<Bitmap>) super.asBitmap();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<GifDrawable> asGif() {
    return (ImageRequestBuilder<GifDrawable>) super.asGif();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> asDrawable() {
    return (ImageRequestBuilder<Drawable>) super.asDrawable();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<File> asFile() {
    return (ImageRequestBuilder<File>) super.asFile();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<File> downloadOnly() {
    return (ImageRequestBuilder<File>) super.downloadOnly();
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<File> download(@Nullable Object model) {
    return (ImageRequestBuilder<File>) super.download(model);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
    return (ImageRequestBuilder<Drawable>) super.load(bitmap);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
    return (ImageRequestBuilder<Drawable>) super.load(drawable);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable String string) {
    return (ImageRequestBuilder<Drawable>) super.load(string);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
    return (ImageRequestBuilder<Drawable>) super.load(uri);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable File file) {
    return (ImageRequestBuilder<Drawable>) super.load(file);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
    return (ImageRequestBuilder<Drawable>) super.load(resourceId);
  }

  /**
   * This method is marked deprecated like the RequestManager method it overrides, and it still
   * returns a Drawable request.
   */
  @Deprecated
  @Override
  @CheckResult
  public ImageRequestBuilder<Drawable> load(@Nullable URL url) {
    return (ImageRequestBuilder<Drawable>) super.load(url);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable byte[] bytes) {
    return (ImageRequestBuilder<Drawable>) super.load(bytes);
  }

  @Override
  @CheckResult
  @NonNull
  public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
    // This is the catch-all for models without a typed overload; Glide's registry picks the loader
    // from the model's class.
    return (ImageRequestBuilder<Drawable>) super.load(model);
  }
}
