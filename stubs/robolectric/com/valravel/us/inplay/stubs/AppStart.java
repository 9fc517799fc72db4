package com.valravel.us.inplay.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The host stand-in that starts the app: Robolectric stands in for a device. It starts the server
 * stand-ins on loopback, launches MainActivity as the launcher does, or opens the link given as
 * -Dlink=... as tapping it would, follows the activities the app starts for -Dseconds=... (4 by
 * default), ending each video the app plays after a second, then saves the screen as a PNG
 * (-Dscreen=..., target/screen.png by default) and prints the texts it shows. Run it through the
 * README's start command; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final long VIDEO_MS = 1000;

    private final Map<View, Long> videoStarts = new IdentityHashMap<>();

    @Test
    public void start() throws Exception {
        StubServers.start();
        String link = System.getProperty("link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        Activity activity = launch(intent);
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 4);
        while (System.currentTimeMillis() < end) {
            // the app's clock runs with the real one
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            endVideos(activity.getWindow().getDecorView());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Activity started = launch(next);
                if (started != null) {
                    activity = started;
                }
            }
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File screen = new File(System.getProperty("screen", "target/screen.png"));
        try (OutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", saved as "
                + screen.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Robolectric's VideoView plays nothing: as a device would, each started one ends after
     * VIDEO_MS of play.
     */
    private void endVideos(View view) {
        if (view instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) view);
            Long started = videoStarts.get(view);
            if (video.getCurrentVideoState() != ShadowVideoView.START) {
                videoStarts.remove(view);
            } else if (started == null) {
                videoStarts.put(view, System.currentTimeMillis());
            } else if (System.currentTimeMillis() - started >= VIDEO_MS
                    && video.getOnCompletionListener() != null) {
                ((VideoView) view).stopPlayback();
                video.getOnCompletionListener().onCompletion(null);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                endVideos(group.getChildAt(i));
            }
        }
    }

    /** Starts the activity that the system resolves for the intent; null if none does. */
    private static Activity launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0);
        if (intent.getComponent() == null && info == null) {
            System.out.println("No activity of the app opens " + intent);
            return null;
        }
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : info.activityInfo.name;
        try {
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            System.out.println("Not an activity of the app: " + intent);
            return null;
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
