// Stand-in for the customized ExoPlayer build: the subtitle view (it keeps the caption style and
// the text scale; nothing is rendered).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.h.a_2;

public class SubtitleView extends View {
    private a_2 style = a_2.g;
    private float textScale = 1f;

    public SubtitleView(Context context) {
        super(context);
    }

    public void setStyle(a_2 style) {
        this.style = style;
    }

    public a_2 getStyle() {
        return style;
    }

    void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public float getTextScale() {
        return textScale;
    }
}
