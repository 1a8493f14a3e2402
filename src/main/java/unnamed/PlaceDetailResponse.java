package unnamed;

/**
 * The place a search result stands for.
 */
public class PlaceDetailResponse extends PlacesResponse {
    private Location2 searchDetail;

    public Location2 getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(Location2 searchDetail) {
        this.searchDetail = searchDetail;
    }
}
