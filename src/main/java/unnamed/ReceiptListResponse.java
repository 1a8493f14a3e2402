package unnamed;

import java.util.List;

/**
 * Reply to "listTicketsByUserAndStatus": returnCode 200 and a page of receipts.
 */
public class ReceiptListResponse {
    private int returnCode;
    private List<Receipt> response;

    public int getReturnCode() {
        return returnCode;
    }

    public List<Receipt> getResponse() {
        return response;
    }
}
