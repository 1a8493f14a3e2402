/*
 * Wraps one place so it can travel as a Serializable extra; its only field, a Location2, is itself
 * Serializable.
 */
package unnamed;

import java.io.Serializable;

/**
 * The place SearchLocationActivity returns (its "searchResult" extra).
 */
public class LocationResult implements Serializable {
    private Location2 searchDetail;

    public LocationResult(Location2 searchDetail) {
        this.searchDetail = searchDetail;
    }

    public Location2 getSearchDetail() {
        return searchDetail;
    }
}
