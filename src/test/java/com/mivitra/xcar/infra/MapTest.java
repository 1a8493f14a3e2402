/*
 * Checks QUpMap inside a Robolectric activity, step by step as the booking screen uses it. The map
 * is initialised on a pickup point, and MapMarker wrappers are placed through the map's own marker
 * objects. A decoded route is drawn as a polyline and framed with bounds. A MarkerAnimator then
 * moves the driver marker while the camera zooms to the same point. Main-looper time is advanced
 * by idle, so posted callbacks and the animation have run before each assertion reads positions.
 */
package com.mivitra.xcar.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.xcar.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.MapMarker;
import unnamed.MarkerAnimator;
import unnamed.PolylineDecoder;

/**
 * The booking map as MyBookDetailActivity drives it: the map loads on the pickup, the pickup,
 * destination and driver markers are placed, the route is drawn and framed, and the driver marker
 * moves to each new position.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void markersRouteAndCameraAreWhereTheyWerePut() {
        // setup() takes the activity through create, start and resume, so the map can be set as
        // its content and later has a size.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        QUpMap map = new QUpMap(activity);
        activity.setContentView(map);
        LatLng pickup = new LatLng(38.5, -120.2);
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local; only onMapLoaded writes it.
        boolean[] loaded = {false};
        map.initialize(activity.getSupportFragmentManager(), false, pickup, new QUpMap.OnMapLoadListener() {
            public void onMapLoaded() {
                loaded[0] = true;
            }

            public void onRequest() {
            }

            public void onEnableClick(boolean isPhone) {
            }
        });
        // idle(0) runs the tasks already due on the paused main looper, without moving the clock;
        // the load callback is among them.
        idle(0);
        assertTrue(loaded[0]);
        // Before any framing, the camera sits on the point given to initialize.
        assertEquals(pickup, map.target());

        // The pickup and destination keep the builder's default anchor; only the driver icon is
        // centred on its position.
        MapMarker<Object> psg = place(map, R.drawable.ic_psg, 38.5, -120.2, false);
        MapMarker<Object> des = place(map, R.drawable.ic_des, 43.252, -126.453, false);
        MapMarker<Object> driver = place(map, R.drawable.ic_driver, 38.51, -120.21, true);
        assertEquals(43.252, des.getLat(), 0);
        assertEquals(-126.453, des.getLon(), 0);

        List<LatLng> route = PolylineDecoder.decodePolyLineDirection("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
        // addPolyline is typed Object; the cast at the end of the test needs this to be the Maps
        // Polyline.
        Object line = map.addPolyline(new PolylineOptions().addAll(route));
        assertTrue(line instanceof Polyline);
        // Checked before framing, so a map that was never laid out fails here rather than as a
        // wrong centre.
        assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
        // South-west is (38.5, -126.453) and north-east (43.252, -120.2), the pickup and
        // destination corners.
        map.newLatLngBounds(new LatLngBounds(new LatLng(38.5, -126.453), new LatLng(43.252, -120.2)));
        // The frame's centre: halfway in longitude, halfway in the Mercator projection's y.
        double middle = Math.toDegrees(2 * Math.atan(Math.exp((mercator(38.5) + mercator(43.252)) / 2)) - Math.PI / 2);
        assertEquals(middle, map.target().latitude, 1e-6);
        // Longitude midpoint: (-126.453 + -120.2) / 2 = -123.3265.
        assertEquals(-123.3265, map.target().longitude, 1e-9);

        // A driver position update: the marker slides there over a second and the camera follows.
        MarkerAnimator animator = new MarkerAnimator(driver.getMarker());
        LatLng next = new LatLng(38.52, -120.23);
        animator.animate(next);
        // animate only starts the slide; until looper time passes, the wrapper still reports the
        // old latitude.
        assertEquals(38.51, driver.getLat(), 0);
        map.newLatLngZoom(next, true);
        // 1100 ms covers the one-second slide with 100 ms to spare, and also runs the camera move.
        idle(1100);
        assertEquals(next, new LatLng(driver.getLat(), driver.getLon()));
        assertEquals(next, map.target());
        // The pickup marker stays where it was placed while the driver marker moves.
        assertEquals(38.5, psg.getLat(), 0);

        ((Polyline) line).remove();
        des.remove();
    }

    /**
     * Builds a wrapper with icon and position, centring its anchor when asked. It stores the map's
     * marker back in the wrapper, so getLat and getLon follow later moves of that marker, and
     * requires the map marker's position to equal the request exactly.
     */
    private static MapMarker<Object> place(QUpMap map, int icon, double lat, double lon, boolean centred) {
        MapMarker.Builder<Object> builder = new MapMarker.Builder<>().resId(icon).lat(lat).lon(lon);
        MapMarker<Object> marker = (centred ? builder.anchorX(0.5f).anchorY(0.5f) : builder).build();
        marker.setMarker(map.addMarker(marker));
        assertEquals(new LatLng(lat, lon), ((QUpMap.Marker) marker.getMarker()).getPosition());
        return marker;
    }

    private static double mercator(double latitude) {
        // y = ln(tan(π/4 + φ/2)) with φ in radians; the equator gives ln(tan(π/4)) = ln 1 = 0.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
