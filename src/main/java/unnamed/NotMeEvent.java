package unnamed;

/**
 * Reply to "notMe" for the booking with this id.
 */
public class NotMeEvent {
    private String bookId;

    public String getBookId() {
        return bookId;
    }
}
