package unnamed;

/**
 * A place suggestion: a place id to look up, or a place already resolved (searchDetail).
 */
public class AutocompleteItem {
    private String placeId;
    private String description;
    private Location2 searchDetail;

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }

    public Location2 getSearchDetail() {
        return searchDetail;
    }
}
