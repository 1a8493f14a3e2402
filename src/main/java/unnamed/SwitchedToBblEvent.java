package unnamed;

/**
 * The passenger's company was switched to the BBL one, so the card list is out of date.
 */
public class SwitchedToBblEvent {
}
