package unnamed;

/**
 * The inbox changed, so the drawer's unread count is redrawn.
 */
public class InboxUpdateEvent {
}
