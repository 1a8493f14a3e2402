package unnamed;

/**
 * Reply to "editProfile": returnCode 200 with the updated passenger as response.
 */
public class ProfileResponseEvent {
    private int returnCode;
    private SessionData response;

    public int getReturnCode() {
        return returnCode;
    }

    public SessionData getResponse() {
        return response;
    }
}
