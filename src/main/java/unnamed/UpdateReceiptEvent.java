package unnamed;

/**
 * A receipt arrived for a booking, with the message to show.
 */
public class UpdateReceiptEvent {
    private Receipt receipt;
    private String message;

    public UpdateReceiptEvent(Receipt receipt, String message) {
        this.receipt = receipt;
        this.message = message;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public String getMessage() {
        return message;
    }
}
