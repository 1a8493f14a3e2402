package unnamed;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;

/**
 * Moves a map marker (as QUpMap.addMarker returns it) to a new position in a straight line over
 * one second, on the looper of the calling thread (the main one). A new move starts from wherever
 * the marker is and replaces the running one.
 */
public class MarkerAnimator {

    private static final long DURATION_MS = 1000;

    private final QUpMap.Marker marker;
    private ValueAnimator animator;

    public MarkerAnimator(Object marker) {
        this.marker = (QUpMap.Marker) marker;
    }

    public void animate(LatLng to) {
        if (animator != null) animator.cancel();
        LatLng from = marker.getPosition();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            marker.setPosition(f < 1 ? new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f) : to);
        });
        animator.start();
    }
}
