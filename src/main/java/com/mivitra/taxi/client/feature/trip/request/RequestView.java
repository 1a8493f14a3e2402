package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The booking screen's request panel, slid up over the map to fill in a request and down again.
 */
public class RequestView extends LinearLayout {
    private static final int DURATION = 300;

    public RequestView(Context context) {
        this(context, null);
    }

    public RequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        setTranslationY(getHeight());
        animate().translationY(0).setDuration(DURATION).start();
    }

    public void hide() {
        animate().translationY(getHeight()).setDuration(DURATION).withEndAction(() -> setVisibility(View.GONE)).start();
    }
}
