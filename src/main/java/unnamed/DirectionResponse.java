package unnamed;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A route: its duration in seconds, its length in meters, its encoded polyline and the bounds around it.
 */
public class DirectionResponse extends PlacesResponse {
    private long duration;
    private long distance;
    private String overview_polyline;
    private LatLngBounds bounds;

    public long getDuration() {
        return duration;
    }

    public long getDistance() {
        return distance;
    }

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }
}
