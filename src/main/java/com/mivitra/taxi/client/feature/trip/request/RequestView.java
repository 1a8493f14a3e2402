package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.mivitra.xcar.R;

import unnamed.VehicleNear;

/**
 * The booking screen's request panel, slid up over the map to fill in a request and down again;
 * its carousel shows the vehicle types grouped under the one chosen on the seek bar.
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

    /**
     * Shows the types grouped under the chosen vehicle in the carousel, which then reports the
     * chosen one of them; false, with the carousel hidden, when the vehicle groups none.
     */
    public boolean showGroup(VehicleNear vehicle) {
        VehicleHorizontalScrollView carousel = findViewById(R.id.vehicleScroll);
        boolean grouped = vehicle != null && vehicle.getChild() != null && !vehicle.getChild().isEmpty();
        carousel.setVisibility(grouped ? View.VISIBLE : View.GONE);
        if (grouped) {
            carousel.setVehicleNear(vehicle);
            carousel.notifyDataSetChanged();
        }
        return grouped;
    }
}
