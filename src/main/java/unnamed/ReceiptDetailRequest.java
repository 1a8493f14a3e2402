package unnamed;

/**
 * The receipt of this booking is shown, so its detail screen closes.
 */
public class ReceiptDetailRequest {
    private String bookId;

    public ReceiptDetailRequest(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
