/*
 * start builds four circles once, adds them beneath the existing children, and runs one
 * AnimatorSet that grows and fades each circle in an endless loop. The set is kept in a field, so
 * a second start returns early, and detaching from the window cancels the set and clears the
 * field.
 */
package com.mivitra.taxi.library.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Circles that grow from the centre and fade, one after the other (the search for a driver).
 * The layout's own children stay on top of them.
 */
public class PulsatorLayout extends RelativeLayout {
    private static final int COUNT = 4;
    private static final int DURATION = 4000;
    private AnimatorSet animatorSet;

    public PulsatorLayout(Context context) {
        this(context, null);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (animatorSet != null) {
            return;
        }
        // Circles take the smaller side so they stay round. Before layout, width and height are 0,
        // so the circles fill the parent instead.
        int size = Math.min(getWidth(), getHeight());
        LayoutParams params = new LayoutParams(size > 0 ? size : LayoutParams.MATCH_PARENT, size > 0 ? size : LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(getContext(), R.color.core_pulse));
            View pulse = new View(getContext());
            pulse.setBackground(circle);
            pulse.setScaleX(0);
            pulse.setScaleY(0);
            // Index 0 puts each circle first in drawing order, below every child added before it.
            addView(pulse, 0, params);
            for (String property : new String[]{"scaleX", "scaleY", "alpha"}) {
                // Alpha runs from 1 to 0 while scale runs from 0 to 1, so each circle fades as it
                // grows.
                ObjectAnimator animator = property.equals("alpha")
                        ? ObjectAnimator.ofFloat(pulse, property, 1f, 0f)
                        : ObjectAnimator.ofFloat(pulse, property, 0f, 1f);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(DURATION);
                // Delays of 0, 1000, 2000 and 3000 ms spread the four circles evenly over one 4000
                // ms cycle, so a new ring starts every second.
                animator.setStartDelay(i * DURATION / COUNT);
                animators.add(animator);
            }
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        super.onDetachedFromWindow();
    }
}
