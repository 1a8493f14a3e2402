package unnamed;

/**
 * Answer of FleetApi.checkFleetCode: returnCode 200 for a known fleet, and whether it is active.
 */
public class CheckFleetResponse {
    private int returnCode;
    private boolean active;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isActive() {
        return active;
    }
}
