package com.mivitra.mapprovider.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocationProvider;
import unnamed.MapMarker;

/**
 * The app's map. No map renderer runs here, so the view keeps the camera (target and zoom), the
 * markers and the route lines, and draws them as plain shapes on a plain background, in the Web
 * Mercator projection of the map providers, centred on the camera target.
 */
public class QUpMap extends View {

    private static final float DEFAULT_ZOOM = 16f;
    private static final float MAX_ZOOM = 21f;
    private static final int BOUNDS_PADDING_DP = 32;

    private final List<Marker> markers = new ArrayList<>();
    private final List<List<LatLng>> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private LatLng target = new LatLng(0, 0);
    private float zoom = DEFAULT_ZOOM;
    private boolean switchMap;
    private ValueAnimator cameraAnimator;

    public QUpMap(Context context) {
        super(context);
    }

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens on center when one is given; the listener hears onMapLoaded from the main looper, as
     * from a map that finished loading. With switchMap the map is the China provider's when the
     * user is in China.
     */
    public void initialize(FragmentManager fragmentManager, boolean switchMap, LatLng center, OnMapLoadListener listener) {
        this.switchMap = switchMap;
        if (center != null) target = center;
        invalidate();
        new Handler(Looper.getMainLooper()).post(listener::onMapLoaded);
    }

    // Nothing to resume or pause: there is no renderer.
    public void onResume() {
    }

    public void onPause() {
    }

    // The plain map has no my-location layer, no gestures and no marker clicks to configure.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener() {
    }

    public boolean isInChina() {
        return LocationProvider.getInstance(getContext()).isInChina();
    }

    /** The camera target. */
    public LatLng target() {
        return target;
    }

    /** Centres the camera on latLng at the street zoom. */
    public void newLatLngZoom(LatLng latLng, boolean animate) {
        moveCamera(latLng, DEFAULT_ZOOM, animate);
    }

    /**
     * Centres the bounds at the largest zoom that shows them whole. Like a map before layout, it
     * throws IllegalStateException while the view has no size.
     */
    public void newLatLngBounds(LatLngBounds bounds) {
        if (getWidth() == 0 || getHeight() == 0) throw new IllegalStateException("Map size can't be 0");
        double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
        double padding = 2 * BOUNDS_PADDING_DP * density, world = 256 * density;
        double fit = Math.min((getWidth() - padding) / ((east - west) * world), (getHeight() - padding) / ((south - north) * world));
        float boundsZoom = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
        double centerY = (north + south) / 2;
        LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY)))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        moveCamera(center, boundsZoom, false);
    }

    /** Places the marker and returns the map's own marker for it (a QUpMap.Marker). */
    public Object addMarker(MapMarker<?> mapMarker) {
        Marker marker = new Marker(new LatLng(mapMarker.getLat(), mapMarker.getLon()), mapMarker.getAnchorX(), mapMarker.getAnchorY());
        if (mapMarker.getIcon() != null) {
            marker.setIcon(mapMarker.getIcon());
        } else {
            marker.setIcon(mapMarker.getResId());
        }
        marker.setTitle(mapMarker.getTitle());
        markers.add(marker);
        invalidate();
        return marker;
    }

    /**
     * Draws the line and returns the provider's polyline for it (the China provider's when that map
     * is in use); its remove() takes the line off the map.
     */
    public Object addPolyline(PolylineOptions options) {
        List<LatLng> points = new ArrayList<>(options.getPoints());
        polylines.add(points);
        invalidate();
        Runnable remover = () -> {
            polylines.remove(points);
            invalidate();
        };
        if (switchMap && isInChina()) return new com.tencent.tencentmap.mapsdk.maps.model.Polyline(remover);
        return new com.google.android.gms.maps.model.Polyline(remover);
    }

    private void moveCamera(LatLng to, float toZoom, boolean animate) {
        if (cameraAnimator != null) cameraAnimator.cancel();
        if (!animate) {
            target = to;
            zoom = toZoom;
            invalidate();
            return;
        }
        LatLng from = target;
        float fromZoom = zoom;
        cameraAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        cameraAnimator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            target = f < 1 ? new LatLng(from.latitude + (to.latitude - from.latitude) * f, from.longitude + (to.longitude - from.longitude) * f) : to;
            zoom = fromZoom + (toZoom - fromZoom) * f;
            invalidate();
        });
        cameraAnimator.start();
    }

    // Web Mercator: x and y of a point as fractions of the world's width, 0 at the west and north edges.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private float screenX(LatLng point) {
        return (float) (getWidth() / 2f + (x(point.longitude) - x(target.longitude)) * 256 * density * Math.pow(2, zoom));
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2f + (y(point.latitude) - y(target.latitude)) * 256 * density * Math.pow(2, zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFEAE6DF);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5 * density);
        paint.setColor(0xFF1E88E5);
        for (List<LatLng> line : polylines) {
            Path path = new Path();
            for (int i = 0; i < line.size(); i++) {
                if (i == 0) path.moveTo(screenX(line.get(i)), screenY(line.get(i)));
                else path.lineTo(screenX(line.get(i)), screenY(line.get(i)));
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14 * density);
        for (Marker marker : markers) marker.draw(canvas);
    }

    public interface OnMapLoadListener {
        void onMapLoaded();

        void onRequest();

        void onEnableClick(boolean isPhone);
    }

    /**
     * A marker on this map: its icon is drawn with the anchor point on the position, and the title
     * above it once the info window is shown. Without an icon it is a red dot.
     */
    public class Marker {

        private LatLng position;
        private final float anchorX, anchorY;
        private Drawable icon;
        private String title;
        private boolean infoWindowShown;

        private Marker(LatLng position, float anchorX, float anchorY) {
            this.position = position;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        public LatLng getPosition() {
            return position;
        }

        public void setPosition(LatLng position) {
            this.position = position;
            invalidate();
        }

        public void setIcon(Bitmap bitmap) {
            icon = new BitmapDrawable(getResources(), bitmap);
            invalidate();
        }

        public void setIcon(int resId) {
            icon = resId != 0 ? ContextCompat.getDrawable(getContext(), resId) : null;
            invalidate();
        }

        public void setTitle(String title) {
            this.title = title;
            invalidate();
        }

        public void showInfoWindow() {
            infoWindowShown = true;
            invalidate();
        }

        public void remove() {
            markers.remove(this);
            invalidate();
        }

        private void draw(Canvas canvas) {
            float px = screenX(position), py = screenY(position), top = py;
            if (icon != null) {
                int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
                int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
                int left = Math.round(px - anchorX * width), iconTop = Math.round(py - anchorY * height);
                icon.setBounds(left, iconTop, left + width, iconTop + height);
                icon.draw(canvas);
                top = iconTop;
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(px, py, 8 * density, paint);
                top = py - 8 * density;
            }
            if (infoWindowShown && !TextUtils.isEmpty(title)) {
                float width = paint.measureText(title), pad = 6 * density, bottom = top - 4 * density;
                paint.setColor(Color.WHITE);
                canvas.drawRect(px - width / 2 - pad, bottom - paint.getTextSize() - 2 * pad, px + width / 2 + pad, bottom, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(title, px - width / 2, bottom - pad - paint.descent(), paint);
            }
        }
    }
}
