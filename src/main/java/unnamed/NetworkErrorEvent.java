package unnamed;

/**
 * A socket request failed; action is its event name.
 */
public class NetworkErrorEvent {
    private String action;

    public NetworkErrorEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
