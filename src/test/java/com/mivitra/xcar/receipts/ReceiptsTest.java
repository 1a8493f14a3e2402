/*
 * Drives the app under Robolectric: each test signs in and books trips by sending createBooking
 * over the app's socket service. The DispatchServer then takes each booking through to completion.
 * The tests check the receipts list, a receipt's detail and email dialog, and the rating screens
 * that follow trips. Each test gets its own server, and some stop and restart it mid-test to make
 * loads fail. The helpers read a view from either an activity or a dialog and report hidden text
 * as (hidden).
 */
package com.mivitra.xcar.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Receipt;
import unnamed.SessionManager;
import unnamed.SocketRequest;

/**
 * Receipts of finished trips: the list page by page, a receipt's breakdown and its email, and the
 * rating screen after a trip. Each trip is a booking the passenger made, taken through to its end
 * by the stand-in dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptsTest {
    private DispatchServer server;
    private AppHost host;

    @Before
    public void setUp() {
        server = AppHost.startServer();
        host = new AppHost(server);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /**
     * A short Sedan trip (the $8.00 minimum fare) with the given extra services, booked as the app
     * sends a booking and taken to its end by the dispatcher; returns its booking id.
     */
    private String trip(String services) throws Exception {
        // org.json accepts the single quotes and unquoted keys here; services is spliced in as a
        // JSON array literal.
        JSONObject json = new JSONObject("{request: {pickup: {address: '1 Ferry Building', geo: [-122.3937, 37.7955]},"
                + " destination: {address: '333 Post St', geo: [-122.4075, 37.788]}, vehicleTypeRequest: 'Sedan',"
                + " services: " + services + "}}");
        // A one-element array lets the socket listener hand back the booking id.
        String[] bookId = new String[1];
        SocketRequest request = new SocketRequest(json, "createBooking");
        request.setListener((event, response) -> bookId[0] = response.getData().optString("bookId"));
        host.service().callSocketAbstract(request);
        // optString gives an empty string when bookId is absent, so the wait ends then as well.
        assertTrue(host.until(() -> bookId[0] != null, 10000));
        // Takes the booking through acceptance, arrival, start and completion, in that order.
        server.acceptBooking(bookId[0]);
        server.driverArrived(bookId[0]);
        server.startTrip(bookId[0]);
        server.completeTrip(bookId[0]);
        return bookId[0];
    }

    /**
     * Clicks the drawer row at the given position with a null view and waits a second.
     */
    private void openDrawerItem(QUpMainActivity main, int position) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, 0);
        host.settle(1000);
    }

    private static boolean shown(Object screen, int id) {
        // Anything that is not an Activity is cast to Dialog; an id not found throws
        // NullPointerException below.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        // Hidden views read as (hidden), so one assertion checks both the text and the visibility.
        return shown(screen, id) ? ((TextView) view).getText().toString() : "(hidden)";
    }

    /**
     * Books 21 trips, then lets the first receipts load fail with the server stopped and retries
     * it. The second page also fails and loads through its own retry. Finally the list is
     * refreshed and the screen recreated.
     */
    @Test
    public void receiptsPageByPageWithFailedLoadsRetried() throws Exception {
        host.signIn("4155550141");
        String first = trip("[]");
        String last = first;
        for (int i = 1; i < 21; i++) {
            last = trip("[]");
        }
        host.await(PaymentCompletedActivity.class, 10000);
        host.back();
        QUpMainActivity main = host.await(QUpMainActivity.class, 5000);

        // No connection: the list says so and offers to try again.
        server.stop();
        // Drawer item 5 opens the receipts list.
        openDrawerItem(main, 5);
        TextView noResult = main.findViewById(R.id.tvNoResult);
        assertTrue(host.until(() -> noResult.getVisibility() == View.VISIBLE, 20000));
        assertEquals("No connection. Tap to try again.", noResult.getText().toString());
        server.start();
        noResult.performClick();
        ListView list = main.findViewById(R.id.lvReceipt);
        // The retry loads one page of 20 with the newest trip at position 0.
        assertTrue(host.until(() -> list.getCount() == 20, 20000));
        assertEquals(View.GONE, noResult.getVisibility());
        host.settle(300);
        assertEquals(last, ((TextView) list.getChildAt(0).findViewById(R.id.tvBookIdReceipt)).getText().toString());

        // The end of the list asks for the next page; when that fails, its own retry asks again.
        server.stop();
        // Scrolling to the last row of the page asks for the next one.
        list.setSelection(19);
        TextView noMore = main.findViewById(R.id.tvNoResultLM);
        assertTrue(host.until(() -> noMore.getVisibility() == View.VISIBLE, 20000));
        server.start();
        noMore.performClick();
        assertTrue(host.until(() -> list.getCount() == 21, 20000));
        // The 21st receipt, at position 20, is the oldest trip, and was requested with start 20.
        assertEquals(first, ((Receipt) list.getItemAtPosition(20)).getBookId());
        assertEquals(20, ((Number) server.received("listTicketsByUserAndStatus").get("start")).intValue());
        assertEquals(View.GONE, main.findViewById(R.id.llProgress).getVisibility());

        // A pull to refresh starts the list anew, and so does the copy kept when the screen is recreated.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it does
        // what a pull gesture would.
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(main.findViewById(R.id.swipe_refresh_list))).onRefresh();
        // The refresh drops back to the first page of 20.
        assertTrue(host.until(() -> list.getCount() == 20, 20000));
        main.recreate();
        host.settle(500);
        // After recreate, the new top activity still lists 20 receipts.
        assertEquals(20, ((ListView) host.top().findViewById(R.id.lvReceipt)).getCount());
    }

    /**
     * One trip with child-seat and pet services: checks the detail totals, the breakdown and
     * services dialogs, and emailing the receipt to three addresses.
     */
    @Test
    public void receiptBreakdownAndEmail() throws Exception {
        host.signIn("4155550142");
        String bookId = trip("['child-seat', 'pet']");
        host.await(PaymentCompletedActivity.class, 10000);
        host.back();
        QUpMainActivity main = host.await(QUpMainActivity.class, 5000);
        openDrawerItem(main, 5);
        ListView list = main.findViewById(R.id.lvReceipt);
        assertTrue(host.until(() -> list.getCount() == 1, 10000));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ReceiptDetailActivity detail = host.await(ReceiptDetailActivity.class, 5000);

        // The $8.00 fare plus $8.00 of services gives the $16.00 subtotal and total; with the
        // child seat at $5.00, the pet accounts for the other $3.00.
        assertEquals("$8.00", text(detail, R.id.tvFareRC));
        assertEquals("$16.00", text(detail, R.id.tvSubtotal));
        assertEquals("$16.00", text(detail, R.id.tvTotalRC));
        assertEquals("$0.00", text(detail, R.id.tvTip));
        assertTrue(shown(detail, R.id.llTip2));
        // Fee and payment rows that do not apply to this trip stay hidden.
        for (int inactive : new int[]{R.id.rlTax, R.id.rlTF, R.id.rlBookingFee, R.id.rlAirportFee, R.id.rlMD, R.id.rlTollF, R.id.tvPaidDetail}) {
            assertFalse(shown(detail, inactive));
        }

        // The breakdown, then the services it adds up.
        host.click(detail, R.id.llSubtotal);
        Dialog breakdown = host.dialog();
        assertEquals("$8.00", text(breakdown, R.id.tvBasicFare));
        assertEquals("$8.00", text(breakdown, R.id.tvAddServicesFee));
        assertEquals("$16.00", text(breakdown, R.id.tvSubTotal));
        assertFalse(shown(breakdown, R.id.llSurcharge) || shown(breakdown, R.id.llOthersFee) || shown(breakdown, R.id.llRushHour));
        breakdown.findViewById(R.id.llAddServicesFee).performClick();
        host.settle(300);
        ListView services = host.dialog().findViewById(R.id.lvAddiFees);
        // One row per service booked.
        assertEquals(2, services.getCount());
        assertEquals("Child seat", ((TextView) services.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("$5.00", ((TextView) services.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());
        // The first negative button closes only the services list and leaves the breakdown open;
        // the second closes the breakdown.
        host.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(breakdown.isShowing());
        host.clickDialog(AlertDialog.BUTTON_NEGATIVE);

        // Email: to the passenger's own address, to a typed one, and a bad one refused.
        for (String address : new String[]{null, "bob@example.com", "bob@example"}) {
            shadowOf(detail).clickMenuItem(R.id.action_email);
            host.settle(300);
            EditText to = host.dialog().findViewById(R.id.edtEmailTo);
            // null keeps the prefilled address, the passenger's own email.
            if (address == null) {
                assertEquals("ann@example.com", to.getText().toString());
            } else {
                to.setText(address);
            }
            host.clickDialog(AlertDialog.BUTTON_POSITIVE);
            host.settle(1000);
            if (address != null && !address.contains(".com")) {
                assertEquals("The email address is not valid.", ShadowToast.getTextOfLatestToast());
                assertEquals("bob@example.com", server.received("sendMailApp").get("email"));
                assertNull(host.dialog());
            } else {
                String sentTo = address == null ? "ann@example.com" : address;
                assertTrue(host.until(() -> ("The receipt was sent to " + sentTo + ".").equals(ShadowToast.getTextOfLatestToast()), 5000));
                Map<String, Object> mail = server.received("sendMailApp");
                assertEquals(sentTo, mail.get("email"));
                assertEquals(bookId, mail.get("bookId"));
            }
        }
    }

    /**
     * Two finished trips leave two pending receipts. The second trip's receipt is rated first,
     * with a required comment, and the first trip's receipt follows. A pushed receipt charged in
     * euros comes last.
     */
    @Test
    public void tripEndRatesDriverAndVehicleThenNextReceipt() throws Exception {
        host.signIn("4155550143");
        String first = trip("[]");
        host.await(PaymentCompletedActivity.class, 10000);
        String second = trip("['child-seat']");
        // Waits for the second trip's receipt: $8.00 plus $5.00 for the child seat is $13.00.
        assertTrue(host.until(() -> host.top() instanceof PaymentCompletedActivity && !host.top().isFinishing()
                && "$13.00".equals(text(host.top(), R.id.tvTotalPaid)), 10000));
        PaymentCompletedActivity done = (PaymentCompletedActivity) host.top();
        assertEquals("Paid by cash", text(done, R.id.tvPaymentMethod));

        // A low rating needs a comment.
        ((RatingBar) done.findViewById(R.id.rtDriver)).setRating(2);
        ((RatingBar) done.findViewById(R.id.rtVehicle)).setRating(5);
        // A driver rating of 2 with no comment is refused with a toast, and no rating is sent.
        host.click(done, R.id.btnNoThanksPayment);
        assertEquals("Please tell us what went wrong.", ShadowToast.getTextOfLatestToast());
        assertNull(server.received("api/rating"));
        host.type(done, R.id.edtComment, "Late");
        host.click(done, R.id.btnNoThanksPayment);

        // The next pending receipt follows.
        assertTrue(host.until(() -> host.top() != done && host.top() instanceof PaymentCompletedActivity, 10000));
        Map<String, Object> rating = server.received("api/rating");
        assertEquals(second, rating.get("bookId"));
        // Driver stars arrive as a whole number and vehicle stars as a decimal.
        assertEquals(2L, ((Map<?, ?>) rating.get("driver")).get("stars"));
        assertEquals("Late", ((Map<?, ?>) rating.get("driver")).get("comment"));
        assertEquals(5.0, ((Map<?, ?>) rating.get("vehicle")).get("stars"));
        PaymentCompletedActivity next = host.await(PaymentCompletedActivity.class, 1000);
        // The first trip's receipt, with no services, shows the $8.00 minimum.
        assertEquals("$8.00", text(next, R.id.tvTotalPaid));
        ((RatingBar) next.findViewById(R.id.rtDriver)).setRating(5);
        ((RatingBar) next.findViewById(R.id.rtVehicle)).setRating(4);
        host.click(next, R.id.btnNoThanksPayment);

        // None left: the main screen.
        host.await(QUpMainActivity.class, 10000);
        // The last rating sent is for the first trip.
        assertEquals(first, server.received("api/rating").get("bookId"));

        // A fare in dollars charged in euros: the charge shows in euros, with no note of a part charged.
        server.push(SessionManager.getInstance(host.app).getUserId(), "paymentCompleted", Map.of("msg", "Thanks", "receipt", Map.of(
                "bookId", "B-EUR", "currencyISO", "USD", "currencyISOCharged", "EUR", "paidBy", "Personal card", "total", 16.0, "totalCharged", 14.72)));
        // The pushed receipt opens a new payment screen.
        PaymentCompletedActivity euros = host.await(PaymentCompletedActivity.class, 10000);
        // The amount charged in EUR is shown with the euro sign instead of the $16.00 USD total.
        assertEquals("Charged in EUR: \u20ac14.72", text(euros, R.id.tvPaidDetailCompleted));
        assertEquals("(hidden)", text(euros, R.id.tvPreauthDetail));
    }
}
