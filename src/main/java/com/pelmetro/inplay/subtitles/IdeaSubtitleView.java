/*
 * Shows, in a TextView, the cue whose time span contains the player's current position. A
 * background thread started by startPolling sends an empty message every 300 ms to
 * SubtitleHandler. The handler reads the player position, subtracts the offset and walks the cue
 * list from a remembered index, so normal playback only examines cues near the current one. Cues
 * come from setSubtitles or from loadFromUrl, which downloads and parses on its own thread and
 * then applies them on the UI thread. inflateLayout must run before startPolling, because it
 * creates the text view and the handler that the polling loop uses.
 */
package com.pelmetro.inplay.subtitles;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.pelmetro.inplay.subtitles.converter.format.SubtitleDocument;
import com.pelmetro.inplay.subtitles.converter.format.SubtitleParser;
import com.pelmetro.inplay.utils.ResUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IdeaSubtitleView extends FrameLayout implements SubtitleDisplay {
    private final String logTag = "IdeaSubtitleView";
    private TextView subtitleText;
    /**
     * Read in order by the handler, which stops at the first cue starting after the position, so
     * cues must be sorted by time for later ones to show.
     */
    private List<SubtitleCue> cues;
    /**
     * Milliseconds subtracted from the player position before cues are matched, e.g. position 5000
     * with offset 2000 matches a cue spanning 3000.
     */
    private Long offset = 0L;
    /**
     * volatile so that a stop() call made on another thread is seen by the polling loop at its
     * next check.
     */
    private volatile boolean polling = false;

    private SubtitleHandler handler;
    private static final int POLL_INTERVAL_MS = 300;
    private MediaController.MediaPlayerControl mediaControl;

    public IdeaSubtitleView(Context context) {
        super(context);
    }

    public IdeaSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IdeaSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void startPolling() {
        if (!polling) {
            polling = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Exits at the first check after stop(), so at most one more message is sent.
                    while (polling) {
                        handler.sendEmptyMessage(0);
                        try {
                            Thread.sleep(POLL_INTERVAL_MS);
                        } catch (InterruptedException ignore) {
                        }
                    }
                }
            }).start();
        }
    }

    public void inflateLayout(int layoutResId) {
        View root = LayoutInflater.from(getContext()).inflate(layoutResId, this);
        subtitleText = (TextView) root.findViewById(ResUtils.getResourceId(getContext(), "intText"));
        // The handler binds to the Looper of the thread calling this, normally the UI thread, so
        // handleMessage can update the views.
        handler = new SubtitleHandler(this);
    }
    public void loadFromUrl(final String url, final SubtitleParser subtitleParser, final MediaController.MediaPlayerControl mediaControl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream is = new URL(url).openStream()) {
                    SubtitleDocument subtitles = subtitleParser.parse("subtitles.scc", is);
                    final List subtitleList = new ArrayList(subtitles.captions.values());
                    // An empty list is still applied below; only the parser's messages are logged.
                    if (subtitleList.size() == 0) {
                        Log.e(logTag, subtitles.messages);
                    }

                    // Applied on the UI thread through the view's queue with offset 0; the next
                    // poll then rescans from the first cue.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            IdeaSubtitleView.this.setEnabled(true);
                            IdeaSubtitleView.this.setSubtitles(subtitleList, 0L, mediaControl);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();

    }
    @Override
    public void setSubtitles(List<? extends SubtitleCue> cues, Long offset, MediaController.MediaPlayerControl mediaControl) {
        this.cues = (List<SubtitleCue>) cues;
        this.offset = offset;
        this.mediaControl = mediaControl;
        if (handler != null) {
            // The next poll takes the seek-back path: the new list is scanned from its first cue.
            handler.lastPosition = Long.MAX_VALUE;
        }
    }

    @Override
    public void stop() {
        polling = false;
    }

    /**
     * Holds the view weakly so queued messages do not keep a detached view alive; cueIndex and
     * lastPosition persist between polls.
     */
    private static final class SubtitleHandler extends Handler {
        private final WeakReference<IdeaSubtitleView> viewRef;
        /**
         * Index of the first cue not yet passed over; the scan resumes here on each poll.
         */
        private int cueIndex;
        private long lastPosition;

        public SubtitleHandler(IdeaSubtitleView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            IdeaSubtitleView view = viewRef.get();
            if (view == null) {
                Log.d("SubtitleView", "SubtitleView reference removed");
                return;
            }
            if (!view.isEnabled()) {
                // clear text while the view is disabled
                view.subtitleText.setText(null);
                return;
            }
            if (view.cues == null || view.mediaControl == null) {
                return;
            }
            long currentPosition = view.mediaControl.getCurrentPosition() - view.offset;
            // A backward jump, such as a seek or the MAX_VALUE set by setSubtitles, restarts the
            // scan at the first cue and clears the text.
            if (currentPosition < lastPosition) {
                cueIndex = 0;
                view.subtitleText.setText(null);
            }
            lastPosition = currentPosition;
            // Trace with cues 0–1000 and 1500–3000 at position 2000: the first has ended, so the
            // text clears and cueIndex becomes 1; the second has started, so its text shows; with
            // no later cue the loop ends.
            for (int i = cueIndex; i < view.cues.size(); i++) {
                SubtitleCue cue = view.cues.get(i);
                if (cue.getEndTime() <= lastPosition) {
                    view.subtitleText.setText(null);
                    cueIndex++;
                } else if (cue.getStartTime() <= lastPosition) {
                    view.subtitleText.setText(Html.fromHtml(cue.getText()));
                } else {
                    // This cue has not started yet, and later cues start later still, so scanning
                    // stops.
                    return;
                }
            }
        }
    }
}
