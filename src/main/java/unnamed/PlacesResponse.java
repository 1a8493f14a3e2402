package unnamed;

/**
 * Base of the answers PlacesApiClient gives its callbacks.
 */
public abstract class PlacesResponse {
}
