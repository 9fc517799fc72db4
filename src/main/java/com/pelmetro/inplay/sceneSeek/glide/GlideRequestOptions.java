/*
 * Extends Glide's RequestOptions so that chained setters return GlideRequestOptions instead of the
 * base type, and chains keep the subclass without casts. Each override of a base setter delegates
 * to a final twin, such as withCenterCrop, transformAll, applyTheme, applyOptions or cloneOptions.
 * That twin calls the superclass method directly and casts the result, so the override and its
 * twin never call each other in a loop. The static of-prefixed factories start a fresh, mutable
 * instance and apply one setting to it. The static *Options() factories return one lazily built
 * shared instance per transformation or animation choice. These shared instances are set to
 * auto-clone, so a caller's later changes go to a copy and the shared object stays as built.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * @see RequestOptions
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
  /**
   * Holds the shared instances behind the *Options() factories. Each is created on first request
   * and is never reset by this class, so every later caller gets the same object.
   */
  private static GlideRequestOptions centerCropCache;
  private static GlideRequestOptions fitCenterCache;
  private static GlideRequestOptions circleCropCache;
  private static GlideRequestOptions centerInsideCache;
  private static GlideRequestOptions dontTransformCache;
  private static GlideRequestOptions dontAnimateCache;

  /**
   * Builds the shared fit-center instance on the first call and returns that same object
   * afterwards. withAutoClone must come last: once auto-clone is on, each setter works on a copy
   * rather than on this instance.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions fitCenterOptions() {
    if (fitCenterCache == null) {
      fitCenterCache = new GlideRequestOptions()
          .withFitCenter()
          .withAutoClone();
    }
    return fitCenterCache;
  }

  /**
   * Starts a fresh mutable instance. The multiplier, annotated 0 to 1, scales the target size, so
   * 0.5 on a 200x100 target loads at 100x50.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofSizeMultiplier(
      @FloatRange(from = 0, to = 1) float value) {
    return new GlideRequestOptions().withSizeMultiplier(value);
  }

  /**
   * Shows the given resource-id drawable while the load is in progress.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofPlaceholderRes(@DrawableRes int id) {
    return new GlideRequestOptions().withPlaceholder(id);
  }

  /**
   * Uses these width and height pixels instead of the target's measured size; both are annotated
   * as non-negative.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofOverride(@IntRange(from = 0) int width,
      @IntRange(from = 0) int height) {
    return new GlideRequestOptions().withOverride(width, height);
  }

  /**
   * The frame time is in microseconds, so the frame at two seconds is ofFrame(2_000_000).
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofFrame(@IntRange(from = 0) long value) {
    return new GlideRequestOptions().withFrame(value);
  }

  /**
   * Sets the compression format used when bitmaps are encoded, for example before they are written
   * to the disk cache.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofEncodeFormat(
      @NonNull Bitmap.CompressFormat compressFormat) {
    return new GlideRequestOptions().withEncodeFormat(compressFormat);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofPlaceholder(@Nullable Drawable drawable) {
    return new GlideRequestOptions().withPlaceholder(drawable);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofPriority(@NonNull Priority priority) {
    return new GlideRequestOptions().withPriority(priority);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofFormat(@NonNull DecodeFormat format) {
    return new GlideRequestOptions().withFormat(format);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofSignature(@NonNull Key signature) {
    return new GlideRequestOptions().withSignature(signature);
  }

  /**
   * Sets one typed option. The Option's type parameter ties the value to the option, so a
   * mismatched value fails at compile time.
   */
  @CheckResult
  @NonNull
  public static <T> GlideRequestOptions ofOption(@NonNull Option<T> option,
      @NonNull T value) {
    return new GlideRequestOptions().withOption(option, value);
  }

  /**
   * Starts a fresh instance carrying a single required bitmap transformation.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
    return new GlideRequestOptions().withTransform(transformation);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofDiskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    return new GlideRequestOptions().withDiskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofDownsample(
      @NonNull DownsampleStrategy strategy) {
    return new GlideRequestOptions().withDownsample(strategy);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofDecode(@NonNull Class<?> value) {
    return new GlideRequestOptions().withDecode(value);
  }

  /**
   * Passing true makes this load skip Glide's memory cache; false keeps the normal behavior.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofSkipMemoryCache(boolean value) {
    return new GlideRequestOptions().withSkipMemoryCache(value);
  }

  /**
   * Returns the shared center-crop instance, built once in the same way as fitCenterOptions. Keep
   * the value returned by any setter called on it, because the shared object itself does not
   * change.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions centerCropOptions() {
    if (centerCropCache == null) {
      centerCropCache = new GlideRequestOptions()
          .withCenterCrop()
          .withAutoClone();
    }
    return centerCropCache;
  }

  /**
   * Square override: one value serves as both width and height, so 300 means 300x300.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofOverride(@IntRange(from = 0) int value) {
    return new GlideRequestOptions().withOverride(value);
  }

  /**
   * Returns the shared circle-crop instance, lazily built and auto-cloning like the other cached
   * factories.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions circleCropOptions() {
    if (circleCropCache == null) {
      circleCropCache = new GlideRequestOptions()
          .withCircleCrop()
          .withAutoClone();
    }
    return circleCropCache;
  }

  /**
   * The timeout is in milliseconds, so 2500 allows two and a half seconds.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofTimeout(@IntRange(from = 0) int value) {
    return new GlideRequestOptions().withTimeout(value);
  }

  /**
   * Returns the shared instance that removes transformations; as with the other cached instances,
   * setters called on it return copies.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions dontTransformOptions() {
    if (dontTransformCache == null) {
      dontTransformCache = new GlideRequestOptions()
          .withDontTransform()
          .withAutoClone();
    }
    return dontTransformCache;
  }

  /**
   * Sets the compression quality, annotated 0 to 100, used when encoding bitmaps.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofEncodeQuality(
      @IntRange(from = 0, to = 100) int value) {
    return new GlideRequestOptions().withEncodeQuality(value);
  }

  /**
   * Returns the shared instance with transition animations turned off; auto-clone keeps it
   * unchanged across callers.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions dontAnimateOptions() {
    if (dontAnimateCache == null) {
      dontAnimateCache = new GlideRequestOptions()
          .withDontAnimate()
          .withAutoClone();
    }
    return dontAnimateCache;
  }

  /**
   * Shows the given resource-id drawable when the load fails.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions ofErrorRes(@DrawableRes int id) {
    return new GlideRequestOptions().withError(id);
  }

  @CheckResult
  @NonNull
  public static GlideRequestOptions ofError(@Nullable Drawable drawable) {
    return new GlideRequestOptions().withError(drawable);
  }

  /**
   * Returns the shared center-inside instance, built on first use and reused afterwards.
   */
  @CheckResult
  @NonNull
  public static GlideRequestOptions centerInsideOptions() {
    if (centerInsideCache == null) {
      centerInsideCache = new GlideRequestOptions()
          .withCenterInside()
          .withAutoClone();
    }
    return centerInsideCache;
  }

  /**
   * Keeps the base return type but delegates to withCenterCrop, so code holding a RequestOptions
   * reference still gets a GlideRequestOptions at run time.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions centerCrop() {
    return withCenterCrop();
  }

  /**
   * Calls super.centerCrop rather than centerCrop, because centerCrop would route back to the
   * override above and recurse forever. The cast holds because the base setter returns either this
   * instance or a clone of it, and both keep the runtime class.
   */
  @CheckResult
  @NonNull
  public final GlideRequestOptions withCenterCrop() {
    return (GlideRequestOptions) super.centerCrop();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions centerInside() {
    return withCenterInside();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withCenterInside() {
    return (GlideRequestOptions) super.centerInside();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions circleCrop() {
    return withCircleCrop();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withCircleCrop() {
    return (GlideRequestOptions) super.circleCrop();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions fitCenter() {
    return withFitCenter();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withFitCenter() {
    return (GlideRequestOptions) super.fitCenter();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions optionalCenterCrop() {
    return withOptionalCenterCrop();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOptionalCenterCrop() {
    return (GlideRequestOptions) super.optionalCenterCrop();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions optionalCenterInside() {
    return withOptionalCenterInside();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOptionalCenterInside() {
    return (GlideRequestOptions) super.optionalCenterInside();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions optionalFitCenter() {
    return withOptionalFitCenter();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOptionalFitCenter() {
    return (GlideRequestOptions) super.optionalFitCenter();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions optionalCircleCrop() {
    return withOptionalCircleCrop();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOptionalCircleCrop() {
    return (GlideRequestOptions) super.optionalCircleCrop();
  }

  /**
   * Follows the same override-to-twin delegation as centerCrop; each pair below repeats that
   * pattern.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions sizeMultiplier(
      @FloatRange(from = 0, to = 1) float value) {
    return withSizeMultiplier(value);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withSizeMultiplier(
      @FloatRange(from = 0, to = 1) float value) {
    return (GlideRequestOptions) super.sizeMultiplier(value);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
    return withUseUnlimitedSourceGeneratorsPool(flag);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withUseUnlimitedSourceGeneratorsPool(boolean flag) {
    return (GlideRequestOptions) super.useUnlimitedSourceGeneratorsPool(flag);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions useAnimationPool(boolean flag) {
    return withUseAnimationPool(flag);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withUseAnimationPool(boolean flag) {
    return (GlideRequestOptions) super.useAnimationPool(flag);
  }

  /**
   * With true, the load uses only cached data and fails rather than fetching from the source when
   * nothing is cached.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions onlyRetrieveFromCache(boolean flag) {
    return withOnlyRetrieveFromCache(flag);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOnlyRetrieveFromCache(boolean flag) {
    return (GlideRequestOptions) super.onlyRetrieveFromCache(flag);
  }

  /**
   * Forbids hardware bitmap configs for this load, so the result can be read or drawn in software.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions disallowHardwareConfig() {
    return withDisallowHardwareConfig();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDisallowHardwareConfig() {
    return (GlideRequestOptions) super.disallowHardwareConfig();
  }

  /**
   * Sets a decode format such as PREFER_RGB_565 or PREFER_ARGB_8888, which trades memory for color
   * depth.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions format(@NonNull DecodeFormat format) {
    return withFormat(format);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withFormat(@NonNull DecodeFormat format) {
    return (GlideRequestOptions) super.format(format);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions frame(@IntRange(from = 0) long value) {
    return withFrame(value);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withFrame(@IntRange(from = 0) long value) {
    return (GlideRequestOptions) super.frame(value);
  }

  /**
   * Sets the strategy that decides how the source image is scaled down toward the requested size.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return withDownsample(strategy);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDownsample(
      @NonNull DownsampleStrategy strategy) {
    return (GlideRequestOptions) super.downsample(strategy);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions timeout(@IntRange(from = 0) int value) {
    return withTimeout(value);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withTimeout(@IntRange(from = 0) int value) {
    return (GlideRequestOptions) super.timeout(value);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
    return withEncodeFormat(format);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withEncodeFormat(
      @NonNull Bitmap.CompressFormat format) {
    return (GlideRequestOptions) super.encodeFormat(format);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions encodeQuality(@IntRange(from = 0, to = 100) int value) {
    return withEncodeQuality(value);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withEncodeQuality(
      @IntRange(from = 0, to = 100) int value) {
    return (GlideRequestOptions) super.encodeQuality(value);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions skipMemoryCache(boolean flag) {
    return withSkipMemoryCache(flag);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withSkipMemoryCache(boolean flag) {
    return (GlideRequestOptions) super.skipMemoryCache(flag);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions decode(@NonNull Class<?> value) {
    return withDecode(value);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDecode(@NonNull Class<?> value) {
    return (GlideRequestOptions) super.decode(value);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return withTransform(transformation);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.transform(transformation);
  }

  /**
   * Optional variant: the base class skips resource types that this transformation cannot handle
   * instead of failing.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions optionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return withOptionalTransform(transformation);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOptionalTransform(
      @NonNull Transformation<Bitmap> transformation) {
    return (GlideRequestOptions) super.optionalTransform(transformation);
  }

  /**
   * Class-keyed variant: the transformation is registered for resourceClass only, so it applies
   * just to resources of that type.
   */
  @CheckResult
  @Override
  @NonNull
  public <T> RequestOptions transform(@NonNull Class<T> resourceClass,
      @NonNull Transformation<T> transformation) {
    return withTransformByClass(resourceClass, transformation);
  }

  @CheckResult
  @NonNull
  public final <T> GlideRequestOptions withTransformByClass(
      @NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
    return (GlideRequestOptions) super.transform(resourceClass, transformation);
  }

  /**
   * Optional form of the class-keyed transform, delegating to its twin in the same way.
   */
  @CheckResult
  @Override
  @NonNull
  public <T> RequestOptions optionalTransform(@NonNull Class<T> resourceClass,
      @NonNull Transformation<T> transformation) {
    return optionalTransformByClass(resourceClass, transformation);
  }

  @CheckResult
  @NonNull
  public final <T> GlideRequestOptions optionalTransformByClass(
      @NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
    return (GlideRequestOptions) super.optionalTransform(resourceClass, transformation);
  }

  @CheckResult
  @Override
  @SafeVarargs
  @NonNull
  public final RequestOptions transforms(
      @NonNull Transformation<Bitmap>... transformations) {
    return transformAll(transformations);
  }

  /**
   * Applies every given bitmap transformation in the order passed, for example a crop followed by
   * a rounding step.
   */
  @SafeVarargs
  @CheckResult
  @NonNull
  public final GlideRequestOptions transformAll(
      @NonNull Transformation<Bitmap>... transformations) {
    return (GlideRequestOptions) super.transforms(transformations);
  }

  /**
   * Clears transformations set earlier, including those added by centerCrop or fitCenter.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions dontTransform() {
    return withDontTransform();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDontTransform() {
    return (GlideRequestOptions) super.dontTransform();
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions dontAnimate() {
    return withDontAnimate();
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDontAnimate() {
    return (GlideRequestOptions) super.dontAnimate();
  }

  @CheckResult
  @Override
  @NonNull
  public <T> RequestOptions set(@NonNull Option<T> option, @NonNull T value) {
    return withOption(option, value);
  }

  @CheckResult
  @NonNull
  public final <T> GlideRequestOptions withOption(@NonNull Option<T> option,
      @NonNull T value) {
    return (GlideRequestOptions) super.set(option, value);
  }

  /**
   * Sets the theme used to resolve placeholder, error and fallback resource ids; null is accepted.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions theme(@Nullable Resources.Theme theme) {
    return applyTheme(theme);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions applyTheme(@Nullable Resources.Theme theme) {
    return (GlideRequestOptions) super.theme(theme);
  }

  /**
   * Copies the settings explicitly set on options over this instance's values and leaves all other
   * settings as they are.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions apply(@NonNull RequestOptions options) {
    return applyOptions(options);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions applyOptions(@NonNull RequestOptions options) {
    return (GlideRequestOptions) super.apply(options);
  }

  /**
   * Freezes this instance in the base class, which then rejects later setters; clone first if the
   * options must change afterwards.
   */
  @NonNull
  @Override
  public RequestOptions lock() {
    return withLock();
  }

  @NonNull
  public final GlideRequestOptions withLock() {
    return (GlideRequestOptions) super.lock();
  }

  /**
   * Works like lock, except that later setters return a modified copy instead of being rejected;
   * the cached factories rely on this.
   */
  @NonNull
  @Override
  public RequestOptions autoClone() {
    return withAutoClone();
  }

  @NonNull
  public final GlideRequestOptions withAutoClone() {
    return (GlideRequestOptions) super.autoClone();
  }

  /**
   * Copies the options through the base clone. The cast is valid because cloning keeps the runtime
   * class GlideRequestOptions.
   */
  @CheckResult
  public final GlideRequestOptions cloneOptions() {
    return (GlideRequestOptions) super.clone();
  }

  /**
   * Keeps clone's RequestOptions return type while delegating to cloneOptions for the typed copy.
   */
  @CheckResult
  @Override
  public RequestOptions clone() {
    return cloneOptions();
  }

  /**
   * Chooses what the disk cache stores for this load, for example DiskCacheStrategy.NONE to bypass
   * it.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return withDiskCacheStrategy(strategy);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withDiskCacheStrategy(
      @NonNull DiskCacheStrategy strategy) {
    return (GlideRequestOptions) super.diskCacheStrategy(strategy);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions priority(@NonNull Priority priority) {
    return withPriority(priority);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withPriority(@NonNull Priority priority) {
    return (GlideRequestOptions) super.priority(priority);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions placeholder(@Nullable Drawable drawable) {
    return withPlaceholder(drawable);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withPlaceholder(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.placeholder(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions placeholder(@DrawableRes int id) {
    return withPlaceholder(id);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withPlaceholder(@DrawableRes int id) {
    return (GlideRequestOptions) super.placeholder(id);
  }

  /**
   * The fallback is shown when the model is null, unlike error, which covers loads that fail.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions fallback(@Nullable Drawable drawable) {
    return withFallback(drawable);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withFallback(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.fallback(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions fallback(@DrawableRes int id) {
    return withFallback(id);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withFallback(@DrawableRes int id) {
    return (GlideRequestOptions) super.fallback(id);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions error(@Nullable Drawable drawable) {
    return withError(drawable);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withError(@Nullable Drawable drawable) {
    return (GlideRequestOptions) super.error(drawable);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions error(@DrawableRes int id) {
    return withError(id);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withError(@DrawableRes int id) {
    return (GlideRequestOptions) super.error(id);
  }

  /**
   * Mixes an extra key into the cache keys, so changing the key forces a fresh load instead of a
   * cache hit.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions signature(@NonNull Key key) {
    return withSignature(key);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withSignature(@NonNull Key key) {
    return (GlideRequestOptions) super.signature(key);
  }

  /**
   * These width and height pixels replace the target's own size; the single-int overload below
   * uses one value for both.
   */
  @CheckResult
  @Override
  @NonNull
  public RequestOptions override(int width, int height) {
    return withOverride(width, height);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOverride(int width, int height) {
    return (GlideRequestOptions) super.override(width, height);
  }

  @CheckResult
  @Override
  @NonNull
  public RequestOptions override(int size) {
    return withOverride(size);
  }

  @CheckResult
  @NonNull
  public final GlideRequestOptions withOverride(int size) {
    // Delegates to the base single-value override, which uses size for both dimensions.
    return (GlideRequestOptions) super.override(size);
  }
}
