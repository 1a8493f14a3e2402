/*
 * A radio button holds a vehicle id that a click hands to a Listener. It loads a picture through
 * Glide, and once the bitmap is ready it becomes the top compound drawable, which places it above
 * the button's text.
 */
package com.mivitra.taxi.client.feature.trip.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * One vehicle type of the carousel: its picture above its name; a tap reports its vehicle id.
 */
public class VehicleTypeRadio extends AppCompatRadioButton {

    public interface Listener {
        void onVehicleClick(String vehicleId);
    }

    private String vehicleId;

    public VehicleTypeRadio(Context context) {
        this(context, null);
    }

    public VehicleTypeRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        // The lambda reads vehicleId at click time, not when the listener is set, so setVehicleId
        // may come before or after setListener; each call replaces the previous click listener.
        setOnClickListener(view -> listener.onVehicleClick(vehicleId));
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Loads the picture, fitted into the item's width and half as high.
     */
    public void setUrl(RequestManager requestManager, String url, int width) {
        // With width 200 the target asks Glide for a 200 by 100 bitmap, and fitCenter keeps the
        // picture's proportions inside that box.
        requestManager.load(url).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>(width, width / 2) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), resource), null, null);
            }
        });
    }
}
