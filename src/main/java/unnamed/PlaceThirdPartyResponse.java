package unnamed;

import java.util.List;

/**
 * Reply to "search3rdLocation": the fleet's own places matching the text.
 */
public class PlaceThirdPartyResponse {
    private List<SearchLocation> rdLocations;

    public List<SearchLocation> getRdLocations() {
        return rdLocations;
    }
}
