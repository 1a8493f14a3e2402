package unnamed;

/**
 * The state of the server connection. status is "disconnect", "reconnecting", "reconnect",
 * "serverMsg", "doAnything" or "duplicatedAccount"; action goes with "reconnect" (7 update needed,
 * 3 account used elsewhere, 6 maintenance, anything else connected); data is a message to show.
 */
public class LoginEvent {
    public String status;
    public int action;
    public String data;

    public LoginEvent(String status, int action, String data) {
        this.status = status;
        this.action = action;
        this.data = data;
    }
}
