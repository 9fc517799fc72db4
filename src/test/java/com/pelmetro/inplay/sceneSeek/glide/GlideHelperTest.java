package com.pelmetro.inplay.sceneSeek.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.pelmetro.testing.Await;
import com.valravel.us.inplay.stubs.StubServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideHelperTest {

    @After
    public void tearDown() {
        GlideHelper.tearDown();
    }

    @Test
    public void glideRequestsLoadAnImageAndPresetsAreShared() throws Exception {
        StubServers.start();
        Context app = RuntimeEnvironment.getApplication();
        final ImageView image = new ImageView(app);
        GlideHelper.with(app).load(StubServers.BASE + "media/thumbs.png")
                .apply(GlideRequestOptions.ofOverride(8)).into(image);
        Await.until(() -> image.getDrawable() != null, 10000);

        GlideRequestOptions preset = GlideRequestOptions.centerCropOptions();
        assertSame(preset, GlideRequestOptions.centerCropOptions());
        assertNotSame(preset, preset.withOverride(4));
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
        assertNotSame(GlideHelper.with(activity), GlideHelper.with(fragment));
        assertNotNull(GlideHelper.with(view));
    }
}
