package unnamed;

import java.util.List;

/**
 * A driver's position, pushed while the passenger follows the driver. destination lists the
 * driver's trips, each with its status and destination.
 */
public class UpdateLocationEvent {
    private String userId;
    private double lat;
    private double lon;
    private boolean focusDirection;
    private List<Destination> destination;

    public String getUserId() {
        return userId;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isFocusDirection() {
        return focusDirection;
    }

    public List<Destination> getDestination() {
        return destination;
    }

    public static class Destination {
        public String status;
        public Location2 destination;
    }
}
