package unnamed;

/**
 * Reply to "register": returnCode (1 signed in), msg, the server's app revision and the passenger.
 */
public class ServerResponse {
    private int returnCode;
    private String msg;
    private String currentRev;
    private SessionData info;

    public int getReturnCode() {
        return returnCode;
    }

    public String getMsg() {
        return msg;
    }

    public String getCurrentRev() {
        return currentRev;
    }

    public SessionData getInfo() {
        return info;
    }
}
