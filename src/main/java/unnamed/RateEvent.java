package unnamed;

/**
 * The server asks the passenger to rate a finished trip.
 */
public class RateEvent {
}
