/*
 * Wraps Glide's RequestBuilder so callers can set image options, models, thumbnails, listeners and
 * transitions through distinct method names, each returning this builder typed as
 * ImageRequestBuilder. Option setters share one pattern. They take the parent's mutable options,
 * reuse them if they are already GlideRequestOptions or copy them into a new GlideRequestOptions,
 * apply one with-style change, and store the result back in the inherited requestOptions field.
 * Load, thumbnail, error, transition, listener, apply and clone overrides forward to the named
 * methods, which reach the parent through super. Code holding a plain RequestBuilder therefore
 * gets the same behaviour, and the overrides never call themselves.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The class-wide suppression covers the casts from the parent's return values to
 * ImageRequestBuilder<TranscodeType> and the raw listener and transition arguments forwarded
 * below. Because of erasure, each cast is checked at run time only against ImageRequestBuilder,
 * never against its type argument.
 */
@SuppressWarnings("unchecked")
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Creates a root builder for the given transcode class. The constructor is package-private, so
     * only code in this package can start a builder this way.
     */
    ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide,requestManager, transcodeClass, context);
    }
    /**
     * Starts a builder that produces transcodeClass, built from another builder. asFile uses it to
     * switch an existing request to File output.
     */
    ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass,other);
    }
    /**
     * Derives a File-producing builder from this one, then applies the parent's
     * DOWNLOAD_ONLY_OPTIONS on top through applyOptions. It is protected, so outside code reaches
     * it only through getDownloadOnlyRequest.
     */
    @CheckResult
    @NonNull
    protected ImageRequestBuilder<File> asFile() {
        return new ImageRequestBuilder<>(File.class, this)
                .applyOptions(DOWNLOAD_ONLY_OPTIONS);
    }
    /**
     * Accepts 0.0 to 1.0 per its annotation. A size multiplier scales the requested size, so 0.5
     * on a 400 by 300 target asks for 200 by 150.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0)
                                                                     float sizeMultiplier) {
        // Reuse the current options if they are already GlideRequestOptions, otherwise copy them.
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        // Assigning the returned options back is what makes the change stick. When the copy branch
        // is taken, newOptions exists nowhere else, so without this assignment the builder would
        // keep its old options.
        requestOptions=newOptions.withSizeMultiplier(sizeMultiplier);
        // Returns the same builder, not a copy, so chained calls all change one object, even
        // though CheckResult asks callers to use the result.
        return this;
    }
    /**
     * Sets a drawable resource to show while loading. placeholderDrawable is the Drawable form,
     * and both go through withPlaceholder overloads.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholderRes(@DrawableRes int placeholderId){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withPlaceholder(placeholderId);
        return this;
    }
    /**
     * Requests a fixed target size in pixels instead of the view's size. This method checks
     * nothing itself, so zero or negative values reach withOverride as given.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> overrideSize(int width, int height){
    GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
            ? (GlideRequestOptions) getMutableOptions()
            : new GlideRequestOptions().applyOptions(requestOptions);
            requestOptions=newOptions.withOverride(width, height);
        return this;
    }
    /**
     * Time into a video in microseconds, at least 0 per the annotation; for example, 2_500_000
     * picks the frame at 2.5 seconds.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withFrame(frameTimeMicros);
        return this;
    }
    /**
     * A null theme is passed to applyTheme as is; this builder adds no default.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.applyTheme(theme);
        return this;
    }
    /**
     * Pairs with encodeQuality: this method picks the Bitmap compress format, and that one picks
     * the 0 to 100 quality.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat encodeFormat) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withEncodeFormat(encodeFormat);
        return this;
    }
    /**
     * Calls the parent's load through super rather than this class's load(Bitmap), which itself
     * forwards here; calling load without super would loop until the stack overflows. The cast
     * relies on the parent returning a builder of this class.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadBitmap(@Nullable Bitmap bitmap) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bitmap);
    }
    /**
     * Drawable counterpart of placeholderRes; a null drawable is forwarded unchanged.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> placeholderDrawable(@Nullable Drawable drawable) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withPlaceholder(drawable);
        return this;
    }
    /**
     * Same super-forwarding as loadBitmap, for a Uri model.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadUri(@Nullable Uri uri) {
        return (ImageRequestBuilder<TranscodeType>) super.load(uri);
    }
    /**
     * Priority orders this load against others Glide has queued. Here it only changes the stored
     * options.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withPriority(priority);
        return this;
    }
    /**
     * Sets a second builder that Glide starts if this request fails. The error(RequestBuilder)
     * override at the end forwards here, so this method must call super.error to avoid looping
     * back.
     */
    @NonNull
    public ImageRequestBuilder<TranscodeType> errorRequest(@Nullable RequestBuilder<TranscodeType> errorRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.error(errorRequest);
    }
    /**
     * The one transition setter that reaches the parent. Both the transition override and
     * dontTransition arrive here.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> transitionWith(
            @NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> decodeFormat(@NonNull DecodeFormat decodeFormat) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withFormat(decodeFormat);
        return this;
    }
    /**
     * The signature key is mixed into the cache key, so changing it makes Glide treat the same
     * model as new content.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withSignature(signature);
        return this;
    }
    /**
     * Generic setter for any Glide Option. noAnimation uses the same withOption path with
     * GifOptions.DISABLE_ANIMATION.
     */
    @CheckResult
    @NonNull
    public <T> ImageRequestBuilder<TranscodeType> option(@NonNull Option<T> option, @NonNull T value) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOption(option, value);
        return this;
    }
    /**
     * Applies one bitmap transformation. transforms takes several at once, transformClass targets
     * a given resource class, and optionalTransform stores the optional form.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withTransform(transformation);
        return this;
    }
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withDiskCacheStrategy(strategy);
        return this;
    }
    /**
     * Chooses how Glide reduces a large source toward the target size; it is stored like the other
     * options.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withDownsample(strategy);
        return this;
    }
    /**
     * Reaches the parent listener via super; the raw listener override near the end forwards here.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> requestListener(@Nullable RequestListener<TranscodeType> listener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(listener);
    }
    /**
     * Merges other into this builder through the parent's apply. The apply override below forwards
     * here, so this must call super.apply and not apply, or the two would call each other without
     * end.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> applyOptions(@NonNull RequestOptions other) {
        return (ImageRequestBuilder<TranscodeType>) super.apply(other);
    }
    /**
     * Same super-forwarding as loadBitmap, for a File model.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadFile(@Nullable File file) {
        return (ImageRequestBuilder<TranscodeType>) super.load(file);
    }
    /**
     * Sets the decoded resource class through withDecode. It does not change TranscodeType, which
     * stays what the constructor fixed.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> resourceClass(@NonNull Class<?> resourceClass) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withDecode(resourceClass);
        return this;
    }
    /**
     * Like transform, but the transformation is bound to resourceClass, so it can act on resource
     * types other than Bitmap.
     */
    @CheckResult
    @NonNull
    public <T> ImageRequestBuilder<TranscodeType> transformClass(
            @NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withTransformByClass(resourceClass,transformation);
        return this;
    }
    /**
     * The parameter is an Integer rather than an int, so a null id can be passed. The annotations
     * allow drawable or raw resources.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes
                                                             Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }
    /**
     * Accepts any model type; this method rejects nothing itself and leaves support to Glide's
     * loaders.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadObject(@Nullable Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadString(@Nullable String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }
    /**
     * Deprecated in step with the parent's load(URL) that it calls.
     */
    @Deprecated
    @CheckResult
    public ImageRequestBuilder<TranscodeType> loadUrl(@Nullable URL url) {
        return (ImageRequestBuilder<TranscodeType>) super.load(url);
    }
    /**
     * Inverse of skipCache: the flag is negated before withSkipMemoryCache, so
     * memoryCacheable(true) stores skip false and memoryCacheable(false) stores skip true.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> memoryCacheable(boolean memoryCacheable) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withSkipMemoryCache(!memoryCacheable);
        return this;
    }
    /**
     * Same super-forwarding as loadBitmap, for raw encoded bytes.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadBytes(@Nullable byte[] bytes) {
        return (ImageRequestBuilder<TranscodeType>) super.load(bytes);
    }

    /**
     * Java allows SafeVarargs only on methods that cannot be overridden, hence final. The final
     * thumbnail(RequestBuilder...) override at the end forwards here.
     */
    @SafeVarargs
    @CheckResult
    @NonNull
    public final ImageRequestBuilder<TranscodeType> thumbnails(@Nullable RequestBuilder<TranscodeType>... thumbnails) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnails);
    }

    /**
     * Hands the whole array to transformAll in one call rather than calling transform once per
     * item.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions= newOptions.transformAll(transformations);
        return this;
    }



    /**
     * Returns the raw parent type so the signature still overrides. The result is the same builder
     * that applyOptions returns.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(@NonNull RequestOptions options) {
        return applyOptions(options);
    }



    /**
     * Stores a required center crop; optionalCenterCrop further down stores the optional form.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions= newOptions.withCenterCrop();
        return this;
    }

    /**
     * Loads a thumbnail at a fraction of the full request's size; for example, 0.25 against an 800
     * pixel wide target asks for 200 pixels. thumbnail(float) forwards here.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> thumbnailScale(float sizeMultiplier) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Sets the image shown on failure as a resource id. errorDrawable takes a Drawable instead,
     * and errorRequest takes a whole fallback request.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> errorResId(@DrawableRes int resourceId) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions= newOptions.withError(resourceId);
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> errorDrawable(@Nullable Drawable drawable) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions= newOptions.withError(drawable);
        return this;
    }

    /**
     * Runs another builder as the thumbnail; thumbnail(RequestBuilder) forwards here, and this
     * method reaches the parent via super.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> thumbnailRequest(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    /**
     * Optional counterpart of transform; Glide skips an optional transformation for resource types
     * it cannot apply to, instead of failing.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOptionalTransform(transformation);
        return this;
    }

    @CheckResult
    @NonNull
    public <T> ImageRequestBuilder<TranscodeType> optionalTransformClass(
            @NonNull Class<T> resourceClass, @NonNull Transformation<T> transformation) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.optionalTransformByClass(resourceClass,transformation);
        return this;
    }



    /**
     * When true, the load is served only from the memory or disk cache, so an uncached image fails
     * instead of being fetched.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOnlyRetrieveFromCache(onlyRetrieveFromCache);
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> centerInside() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withCenterInside();
        return this;
    }

    /**
     * Sets the image used when the model is null, as opposed to the error image used when a load
     * fails.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> fallbackResId(@DrawableRes int fallbackResourceId) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withFallback(fallbackResourceId);
        return this;
    }

    /**
     * 0 to 100 per the annotation, used when encoding with the format set by encodeFormat.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withEncodeQuality(quality);
        return this;
    }

    /**
     * Drawable counterpart of fallbackResId; a null drawable is forwarded unchanged.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> fallbackDrawable(@Nullable Drawable fallbackDrawable) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withFallback(fallbackDrawable);
        return this;
    }



    /**
     * Sets the GIF decoder's disable-animation option directly; true asks it not to animate.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> noAnimation(boolean noAnimation) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOption(GifOptions.DISABLE_ANIMATION, noAnimation);
        return this;
    }

    /**
     * Stores a required circle crop; optionalCircleCrop stores the optional form.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> circleCrop(){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withCircleCrop();
        return this;
    }

    /**
     * Same super-forwarding as loadBitmap, for a Drawable model.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> loadDrawable(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.load(drawable);
    }

    /**
     * Passes the flag straight through, so skipCache(true) is the same as memoryCacheable(false).
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> skipCache(boolean skipMemoryCache) {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withSkipMemoryCache(skipMemoryCache);
        return this;
    }

    /**
     * The value goes to withTimeout in milliseconds, so 5000 allows five seconds.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> timeoutMillis(int timeoutMillis){
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withTimeout(timeoutMillis);
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCenterCrop() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOptionalCenterCrop();
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> maxRetries(@IntRange(from = 0) int timeoutMillis) {
       GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withTimeout(timeoutMillis);
        return this;
    }


    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalFitCenter() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOptionalFitCenter();
        return this;
    }

    /**
     * Overrides the parent's hook so that the download-only builder it receives is a
     * File-producing ImageRequestBuilder built by asFile.
     */
    @NonNull
    @Override
    @CheckResult
    protected RequestBuilder getDownloadOnlyRequest() {
        return asFile();
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCenterInside() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOptionalCenterInside();
        return this;
    }

    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> optionalCircleCrop() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withOptionalCircleCrop();
        return this;
    }

    /**
     * Stores the reused or copied options unchanged, then sets Glide's no-transition options
     * through transitionWith and returns that call's result.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> dontTransition() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions;
        return transitionWith(GenericTransitionOptions.<TranscodeType>withNoTransition());
    }

    /**
     * Marks the stored options through withAutoClone and, like the other setters, keeps them on
     * this builder.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> autoClone() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withAutoClone();
       return this;
    }

    /**
     * Separate from noAnimation: this calls withDontAnimate, while noAnimation sets the GIF option
     * directly.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withDontAnimate();
        return this;
    }

    /**
     * Stores a required fit center; optionalFitCenter stores the optional form.
     */
    @CheckResult
    @NonNull
    public ImageRequestBuilder<TranscodeType> fitCenter() {
        GlideRequestOptions newOptions = getMutableOptions() instanceof GlideRequestOptions
                ? (GlideRequestOptions) getMutableOptions()
                : new GlideRequestOptions().applyOptions(requestOptions);
        requestOptions=newOptions.withFitCenter();
        return this;
    }

    /**
     * Each load override below returns the raw parent type to keep the override signature. Each
     * hands off to its named loadX method, which reaches the parent through super.
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable File file) {
        return loadFile(file);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object model) {
        return loadObject(model);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String string) {
        return loadString(string);
    }

    @Deprecated
    @Override
    @CheckResult
    public RequestBuilder load(@Nullable URL url) {
        return loadUrl(url);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    /**
     * Each loadAsObject overload returns the same builder as its loadX method, typed only as
     * Object. The overload is chosen by the argument's static type, so a String held in an Object
     * variable goes to loadObject.
     */
    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable Bitmap bitmap) {
        return loadBitmap(bitmap);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable Drawable drawable) {
        return loadDrawable(drawable);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * A bare null argument matches several of these overloads and will not compile; cast it, for
     * example to Integer, to pick one.
     */
    @CheckResult
    @NonNull
    public Object loadAsObject(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable Object model) {
      return loadObject(model);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable String string) {
        return loadString(string);
    }

    @Deprecated
    @CheckResult
    public Object loadAsObject(@Nullable URL url) {
        return loadUrl(url);
    }

    @CheckResult
    @NonNull
    public Object loadAsObject(@Nullable byte[] bytes) {
        return loadBytes(bytes);
    }

    //region Cloneable Methods
    @CheckResult
    public ImageRequestBuilder<TranscodeType> copy() {
        // How much state is duplicated is up to the parent's clone. The cast needs the clone to
        // keep this runtime class, or it throws ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @CheckResult
    public RequestBuilder clone() {
        // Forwards to copy, which calls super.clone; calling clone() there instead would recurse.
        return copy();
    }
    //endregion


    @CheckResult
    @Override
    @NonNull
    public RequestBuilder thumbnail(float sizeMultiplier) {
        // Forwards to thumbnailScale, which reaches the parent through super.
        return thumbnailScale(sizeMultiplier);
    }
    @Override
    @CheckResult
    @NonNull  public RequestBuilder listener(@Nullable RequestListener listener) {
        // The raw listener is passed to requestListener, which reaches the parent via super.
        return requestListener(listener);

    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder thumbnail(@Nullable RequestBuilder thumbnailRequest) {
        // Forwards to thumbnailRequest, so parent-typed callers get the same behaviour.
        return thumbnailRequest(thumbnailRequest);
    }

    /**
     * Must be final for the same SafeVarargs reason as thumbnails.
     */
    @Override
    @SafeVarargs
    @CheckResult
    @NonNull
    public final RequestBuilder thumbnail(@Nullable RequestBuilder... thumbnails) {
        return thumbnails(thumbnails);
    }

    @Override
    @NonNull
    public RequestBuilder error(@Nullable RequestBuilder errorRequest) {
        // Forwards to errorRequest, which calls super.error and so never returns here.
        return errorRequest(errorRequest);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder transition(@NonNull TransitionOptions transitionOptions) {
        // Forwards to transitionWith, the only method that reaches the parent's transition.
        return transitionWith(transitionOptions);
    }

}
