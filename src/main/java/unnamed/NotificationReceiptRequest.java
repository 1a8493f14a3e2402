package unnamed;

/**
 * A screen for this booking's receipt was opened from a notification.
 */
public class NotificationReceiptRequest {
    private String bookId;

    public NotificationReceiptRequest(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
