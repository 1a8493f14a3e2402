package unnamed;

import java.util.List;

/**
 * Reply to "gListBooking" (parsed with Booking.BookingAdapter for the bookings).
 */
public class BookListResponse {
    private List<Booking> books;

    public List<Booking> getBooks() {
        return books;
    }
}
