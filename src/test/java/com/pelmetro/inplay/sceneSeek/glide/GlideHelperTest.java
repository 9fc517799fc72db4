/*
 * Tests for GlideHelper's request chain. GlideHelper.with returns GlideRequests for an application
 * context, an activity, a fragment or a view, and load on it returns an ImageRequestBuilder whose
 * option setters write into GlideRequestOptions. Because Glide keeps a builder's options and
 * transition in non-public fields, optionsOf and transitionOf read them by reflection so each
 * setter can be checked without loading anything. Two tests do load real images, one over HTTP
 * from the stub servers and one from a PNG file, and then wait with Await.until for the drawable
 * to appear.
 */
package com.pelmetro.inplay.sceneSeek.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.NoTransition;
import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GlideHelperTest {

    @After
    public void tearDown() {
        // Clears Glide's state after each test, so that one test's requests and caches do not
        // reach the next.
        GlideHelper.tearDown();
    }

    @Test
    public void glideRequestsLoadAnImageAndPresetsAreShared() throws Exception {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        final ImageView image = new ImageView(app);
        // ofOverride(8) asks for an 8-pixel override, and the wait only checks that some drawable
        // arrives from the stub server.
        GlideHelper.with(app).load(StubServers.BASE + "media/thumbs.png")
                .apply(GlideRequestOptions.ofOverride(8)).into(image);
        Await.until(() -> image.getDrawable() != null, 10000);

        GlideRequestOptions preset = GlideRequestOptions.centerCropOptions();
        // Presets such as centerCropOptions are shared single instances, while ofOverride returns
        // a new object on every call.
        assertSame(preset, GlideRequestOptions.centerCropOptions());
        assertNotSame(preset, preset.withOverride(4));
        // The shared preset still reports -1 after withOverride(4), so withOverride returns a
        // changed copy and leaves the preset as it was.
        assertEquals(-1, preset.getOverrideWidth());
        assertNotSame(GlideRequestOptions.ofOverride(4), GlideRequestOptions.ofOverride(4));
        assertEquals(4, GlideRequestOptions.ofOverride(4).getOverrideWidth());
    }

    @Test
    public void withGivesGlideRequestsForActivityFragmentAndView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        View view = new View(activity);
        activity.setContentView(view);

        assertNotNull(GlideHelper.with(activity));
        assertNotNull(GlideHelper.with((Activity) Robolectric.buildActivity(Activity.class).setup().get()));
        // Requests for the activity and for its fragment are different objects, since Glide keeps
        // a separate request manager for each lifecycle.
        assertNotSame(GlideHelper.with(activity), GlideHelper.with(fragment));
        assertNotNull(GlideHelper.with(view));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPngFileLoadsThroughImageRequestBuilderCircleCropped() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ImageView image = new ImageView(activity);
        // The 30 × 30 layout gives the view a size, and Glide waits for its target's size before
        // it decodes the image.
        activity.setContentView(image, new ViewGroup.LayoutParams(30, 30));
        ImageRequestBuilder<Drawable> builder =
                GlideHelper.with(activity).load(new File("stubs/media/thumbs.png")).circleCrop();
        // The exact class check shows that circleCrop returns the wrapper type rather than a plain
        // RequestBuilder.
        assertSame(ImageRequestBuilder.class, builder.getClass());
        assertTrue(optionsOf(builder) instanceof GlideRequestOptions);
        assertTrue(optionsOf(builder).getTransformations().get(Bitmap.class) instanceof CircleCrop);

        builder.into(image);
        Await.until(() -> image.getDrawable() instanceof BitmapDrawable, 10000);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Circle cropping leaves the corner fully transparent and the centre opaque.
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
    }

    @Test
    public void eachOptionSetterSetsTheOptionOfItsName() throws Exception {
        GlideRequests requests = GlideHelper.with(RuntimeEnvironment.getApplication());
        // Each load("a") makes a fresh builder that is never run, so each check sees only the one
        // setter it calls.
        assertTrue(bitmapTransformation(requests.load("a").centerCrop()) instanceof CenterCrop);
        assertTrue(bitmapTransformation(requests.load("a").circleCrop()) instanceof CircleCrop);
        assertTrue(bitmapTransformation(requests.load("a").centerInside()) instanceof CenterInside);
        RequestOptions fit = optionsOf(requests.load("a").optionalFitCenter());
        assertTrue(fit.getTransformations().get(Bitmap.class) instanceof FitCenter);
        // The optional variants set the transformation but do not mark it as required.
        assertFalse(fit.isTransformationRequired());
        RequestOptions inside = optionsOf(requests.load("a").optionalCenterInside());
        assertTrue(inside.getTransformations().get(Bitmap.class) instanceof CenterInside);
        assertFalse(inside.isTransformationRequired());
        ImageRequestBuilder<Drawable> still = requests.load("a").circleCrop()
                .transitionWith(DrawableTransitionOptions.withCrossFade()).dontTransition();
        assertSame(NoTransition.getFactory(), transitionOf(still));
        assertTrue(bitmapTransformation(still) instanceof CircleCrop);

        Drawable drawable = new ColorDrawable(Color.RED);
        assertEquals(7, optionsOf(requests.load("a").errorResId(7)).getErrorId());
        assertSame(drawable, optionsOf(requests.load("a").errorDrawable(drawable)).getErrorPlaceholder());
        assertEquals(8, optionsOf(requests.load("a").fallbackResId(8)).getFallbackId());
        assertSame(drawable, optionsOf(requests.load("a").fallbackDrawable(drawable)).getFallbackDrawable());
        assertEquals(Integer.valueOf(1234),
                optionsOf(requests.load("a").timeoutMillis(1234)).getOptions().get(HttpGlideUrlLoader.TIMEOUT));
        // autoClone leaves the options locked.
        assertTrue(optionsOf(requests.load("a").autoClone()).isLocked());
        assertTrue(optionsOf(requests.load("a").onlyRetrieveFromCache(true)).getOnlyRetrieveFromCache());
        assertEquals(Boolean.TRUE,
                optionsOf(requests.load("a").noAnimation(true)).getOptions().get(GifOptions.DISABLE_ANIMATION));
        assertFalse(optionsOf(requests.load("a").memoryCacheable(false)).isMemoryCacheable());

        CenterCrop crop = new CenterCrop();
        RequestOptions byClass = optionsOf(requests.load("a").transformClass(Bitmap.class, crop));
        assertSame(crop, byClass.getTransformations().get(Bitmap.class));
        // transformClass marks the transformation as required, while optionalTransformClass stores
        // the same one without that mark.
        assertTrue(byClass.isTransformationRequired());
        assertFalse(optionsOf(requests.load("a").optionalTransformClass(Bitmap.class, crop))
                .isTransformationRequired());
    }

    private static Object bitmapTransformation(RequestBuilder<?> builder) throws Exception {
        return optionsOf(builder).getTransformations().get(Bitmap.class);
    }

    /** The options a builder hands its request; Glide keeps them in a protected field. */
    private static RequestOptions optionsOf(RequestBuilder<?> builder) throws Exception {
        // The field is looked up on RequestBuilder itself because getDeclaredField does not search
        // subclasses such as ImageRequestBuilder.
        Field field = RequestBuilder.class.getDeclaredField("requestOptions");
        field.setAccessible(true);
        return (RequestOptions) field.get(builder);
    }

    /** The transition factory a builder hands its request, kept in Glide's private fields. */
    private static Object transitionOf(RequestBuilder<?> builder) throws Exception {
        Field options = RequestBuilder.class.getDeclaredField("transitionOptions");
        options.setAccessible(true);
        // transitionFactory is declared on the base TransitionOptions class, so it is looked up
        // there whatever the runtime subclass of the options is.
        Field factory = TransitionOptions.class.getDeclaredField("transitionFactory");
        factory.setAccessible(true);
        return factory.get(options.get(builder));
    }
}
