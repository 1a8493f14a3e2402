package unnamed;

/**
 * A booking changed. Its update status -1 means it left the list (finished or cancelled).
 */
public class BookUpdateEvent {
    private Booking book;

    public BookUpdateEvent(Booking book) {
        this.book = book;
    }

    public Booking getBook() {
        return book;
    }
}
