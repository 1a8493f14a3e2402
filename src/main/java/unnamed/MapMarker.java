package unnamed;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;

/**
 * A marker as the screens describe it: position, icon (a drawable id or a bitmap), anchor and
 * title. QUpMap.addMarker places it and returns the map's own marker, which setMarker keeps; from
 * then on every change goes to that marker too, and the position is read back from it, so a
 * marker moved by MarkerAnimator reports where it is.
 */
public class MapMarker<T> {

    private double lat;
    private double lon;
    private int resId;
    private Bitmap icon;
    private final float anchorX;
    private final float anchorY;
    private String title;
    private T marker;

    private MapMarker(Builder<T> builder) {
        lat = builder.lat;
        lon = builder.lon;
        resId = builder.resId;
        anchorX = builder.anchorX;
        anchorY = builder.anchorY;
    }

    public T getMarker() {
        return marker;
    }

    public void setMarker(T marker) {
        this.marker = marker;
    }

    private QUpMap.Marker placed() {
        return marker instanceof QUpMap.Marker ? (QUpMap.Marker) marker : null;
    }

    public double getLat() {
        return placed() != null ? placed().getPosition().latitude : lat;
    }

    public double getLon() {
        return placed() != null ? placed().getPosition().longitude : lon;
    }

    public void setPosition(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
        if (placed() != null) placed().setPosition(new LatLng(lat, lon));
    }

    public int getResId() {
        return resId;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        if (placed() != null) placed().setIcon(icon);
    }

    public void setIcon(int resId) {
        this.resId = resId;
        this.icon = null;
        if (placed() != null) placed().setIcon(resId);
    }

    public float getAnchorX() {
        return anchorX;
    }

    public float getAnchorY() {
        return anchorY;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (placed() != null) placed().setTitle(title);
    }

    public void showInfoWindow() {
        if (placed() != null) placed().showInfoWindow();
    }

    public void remove() {
        if (placed() != null) placed().remove();
    }

    /**
     * The anchor defaults to the bottom centre of the icon, where a pin points.
     */
    public static class Builder<T> {

        private double lat;
        private double lon;
        private int resId;
        private float anchorX = 0.5f;
        private float anchorY = 1f;

        public Builder<T> lat(double lat) {
            this.lat = lat;
            return this;
        }

        public Builder<T> lon(double lon) {
            this.lon = lon;
            return this;
        }

        public Builder<T> resId(int resId) {
            this.resId = resId;
            return this;
        }

        public Builder<T> anchorX(float anchorX) {
            this.anchorX = anchorX;
            return this;
        }

        public Builder<T> anchorY(float anchorY) {
            this.anchorY = anchorY;
            return this;
        }

        public MapMarker<T> build() {
            return new MapMarker<>(this);
        }
    }
}
