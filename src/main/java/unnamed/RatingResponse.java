package unnamed;

/**
 * Answer of RatingApi.rating; any answer means the rating was taken.
 */
public class RatingResponse {
}
