package unnamed;

/**
 * A place found among the fleet's own places.
 */
public class SearchLocation {
    private Location2 location;

    public Location2 getLocation() {
        return location;
    }
}
