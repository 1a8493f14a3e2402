package unnamed;

import java.util.List;

/**
 * Reply to "getListInbox": returnCode 1 and the fleet's messages to the passenger.
 */
public class InboxListResponse {
    private int returnCode;
    private List<InboxMessage> response;

    public int getReturnCode() {
        return returnCode;
    }

    public List<InboxMessage> getResponse() {
        return response;
    }
}
