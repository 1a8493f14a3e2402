package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Slide animations of the bottom panels.
 */
public class ViewUtils {
    private static final int DURATION = 300;

    /**
     * Shows the panel, sliding it up from the bottom of its parent.
     */
    public static void slideUp(Activity activity, LinearLayout parent, LinearLayout panel) {
        panel.setVisibility(View.VISIBLE);
        slide(panel, parent.getHeight(), 0, null);
    }

    /**
     * Slides the panel down out of its parent, then hides it.
     */
    public static void slideDown(Activity activity, LinearLayout parent, LinearLayout panel) {
        slide(panel, 0, parent.getHeight(), () -> panel.setVisibility(View.GONE));
    }

    /**
     * Expands the content (scrolled false) or collapses it (scrolled true) below its handle.
     */
    public static void scrollView(View content, View handle, ImageView arrow, boolean scrolled) {
        if (scrolled) {
            slide(content, 0, content.getHeight(), () -> content.setVisibility(View.GONE));
        } else {
            content.setVisibility(View.VISIBLE);
            slide(content, content.getHeight(), 0, null);
        }
    }

    private static void slide(View view, float fromY, float toY, Runnable onEnd) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
