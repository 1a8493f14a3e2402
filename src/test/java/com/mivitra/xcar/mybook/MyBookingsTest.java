/*
 * Drives the passenger's booking screens against a DispatchServer that plays the driver, with a
 * fresh server and signed-in AppHost for each test. Tests act through host (clicks, typing, back,
 * dialog buttons) and make server-side events happen: acceptance, arrival, trip start, driver
 * moves and pushes. Then they wait with await, which polls for up to ten seconds and treats
 * exceptions from views not built yet as "not yet". Screens are read as the joined text of visible
 * TextViews, the map through QUpMap's private markers and polylines lists, and requests through
 * server.received, which gives the latest payload for an event name. Most tests begin with book(),
 * which returns the opened MyBookDetailActivity.
 */
package com.mivitra.xcar.mybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import unnamed.SessionManager;
import unnamed.SocketRequest;

/**
 * My bookings: a passenger signs in, books a ride on the booking screen and follows it while the
 * stand-in server plays the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {
    /**
     * Where book()'s pickup pin is looked for; once accepted, the driver appears 0.01 degrees of
     * longitude east of it.
     */
    private static final double PICKUP_LAT = 37.7955, PICKUP_LNG = -122.3937; // Ferry Building
    private DispatchServer server;
    private AppHost host;

    @Before
    public void signIn() {
        // A new server per test, so bookings and recorded requests from one test never reach the
        // next.
        server = AppHost.startServer();
        host = new AppHost(server);
        host.signIn("4155550142");
    }

    @After
    public void close() {
        // The host is closed before its server is stopped.
        host.close();
        server.stop();
    }

    @Test
    public void listShowsBookingsAndFollowsPushes() {
        openMyBookings();
        // Opening the list sends gListBooking; the first tab asks for non-reservations.
        await(() -> server.received("gListBooking") != null && page(0).findViewById(R.id.tvEmpty).isShown(), "empty list");
        assertEquals(false, server.received("gListBooking").get("reservation"));

        // Back to the main screen, where book() waits for the pickup field.
        host.back();
        String id = bookId(book());
        host.back(); // from the new booking's screen to the passenger's bookings
        // Row text is the concatenation of the row's visible TextViews, so the id and pickup
        // address are both searched in it.
        await(() -> rows(0).size() == 1 && rows(0).get(0).contains(id) && rows(0).get(0).contains("Ferry Building"), "the booking");
        assertTrue(rows(0).get(0).contains("Finding a driver"));
        server.acceptBooking(id);
        await(() -> rows(0).get(0).contains("Driver on the way"), "changed");
        // The server never stored 9001; the row comes only from the push, which the list puts on
        // top.
        server.push(userId(), "bookingUpdate", bookingPush("9001", "pending"));
        await(() -> rows(0).size() == 2 && rows(0).get(0).contains("9001") && rows(0).get(0).contains("Pier 39"), "added on top");

        // a pull to refresh shows the server's list, which never had 9001
        SwipeRefreshLayout swipe = page(0).findViewById(R.id.swipe_refresh_list);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // onRefresh is called through SwipeRefreshLayout's private mListener field in place of a
        // swipe gesture; the refetched list drops the pushed-only 9001.
        await(() -> rows(0).size() == 1 && rows(0).get(0).contains(id) && rows(0).get(0).contains("Driver on the way"), "refreshed");

        // A canceled push takes the row out of the list without a refetch.
        server.push(userId(), "bookingUpdate", bookingPush(id, "canceled"));
        await(() -> rows(0).isEmpty(), "removed");

        ((TabLayout) host.top().findViewById(R.id.pagerTabStrip)).getTabAt(1).select();
        // Switching to the reservations tab sends a new gListBooking; received then gives that
        // latest request, with reservation true.
        await(() -> Boolean.TRUE.equals(server.received("gListBooking").get("reservation")) && page(1).findViewById(R.id.tvEmpty).isShown(),
                "reservations asked");
    }

    @Test
    public void listPagesTwentyAtATimeAndOpensARow() {
        // The server's own booking map, keyed by id, is filled directly, so 25 bookings exist
        // before the list is first fetched.
        Map<String, Map<String, Object>> bookings = ReflectionHelpers.getField(server, "bookings");
        // The writes happen while holding the server object's monitor.
        synchronized (server) {
            for (int i = 0; i < 25; i++) {
                @SuppressWarnings("unchecked")
                Map<String, Object> book = (Map<String, Object>) bookingPush(String.valueOf(8000 + i), "pending").get("book");
                // bookingPush builds its maps with map(), a mutable LinkedHashMap, so putAll can
                // give each booking this passenger and reservation false.
                book.putAll(map("userId", userId(), "reservation", false));
                bookings.put(String.valueOf(8000 + i), book);
            }
        }
        openMyBookings();
        // Ids run 8000 to 8024; the first page holds 20 rows, starting with 8024.
        await(() -> rows(0).size() == 20 && rows(0).get(0).contains("8024"), "first page");
        assertEquals(0, ((Number) server.received("gListBooking").get("skip")).intValue());
        ListView list = page(0).findViewById(R.id.lvMyBook);
        // Selecting the last loaded row, index 19, makes the list ask for more with skip 20; the
        // remaining 5 follow, so 25 rows end with 8000 at index 24.
        list.setSelection(19);
        await(() -> rows(0).size() == 25, "second page");
        assertEquals(20, ((Number) server.received("gListBooking").get("skip")).intValue());
        assertTrue(rows(0).get(24).contains("8000"));

        // Position 24 is 8000; the detail screen takes the id from its "book" extra.
        list.performItemClick(null, 24, 24);
        MyBookDetailActivity detail = host.await(MyBookDetailActivity.class, 5000);
        assertEquals("8000", bookId(detail));
        await(() -> shows("Pier 39") && shows("Finding a driver"), "the tapped booking");
    }

    @Test
    public void detailFollowsDriverOnMap() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        // The pickup pin is matched within 1e-4 degrees of the booking's pickup.
        await(() -> marker(detail, PICKUP_LAT, PICKUP_LNG) != null && shows("Finding a driver"), "pickup pin");

        server.acceptBooking(id);
        // After acceptance, a driver marker and at least one route polyline must be on the map.
        await(() -> shows("Driver on the way") && marker(detail, PICKUP_LAT, PICKUP_LNG + 0.01) != null && routes(detail) > 0, "driver on the map");
        assertTrue(shows("Maria") && shows("7ABC123") && shows("Toyota Camry") && shows("4.8"));
        assertTrue(detail.findViewById(R.id.tvEditToBook).isShown()); // fleet info allows edits
        // The app subscribes to the assigned driver's updates by that driver's user id.
        assertEquals("drv-1", server.received("subscribe").get("userId"));
        Object driver = marker(detail, PICKUP_LAT, PICKUP_LNG + 0.01);
        // The marker's title is read by reflection; valueOf turns a null title into "null", which
        // is simply not yet an ETA.
        await(() -> String.valueOf((Object) ReflectionHelpers.getField(driver, "title")).endsWith("min"), "ETA on the driver");

        server.moveDriver(id, 37.7900, -122.4000);
        // Identity, not just position: the same marker object must be moved rather than a new one
        // added.
        await(() -> marker(detail, 37.7900, -122.4000) == driver, "driver moved");

        server.driverArrived(id);
        await(() -> shows("Driver has arrived"), "arrived");
        server.startTrip(id);
        // Once on board, a pin appears at the destination.
        await(() -> shows("On board") && marker(detail, 37.7880, -122.4075) != null, "destination pin"); // Union Square
    }

    @Test
    public void callDriverAndSos() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        await(() -> shows("Driver on the way"), "accepted");
        assertTrue(detail.findViewById(R.id.btnCall).isClickable());
        host.click(detail, R.id.btnCall);
        // host.outside records intents sent outside the app; the last one is the call to the
        // driver's number.
        Intent call = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString(), call.getDataString().endsWith("+14155550201"));

        server.driverArrived(id);
        server.startTrip(id);
        // The SOS button only shows once the trip has started.
        await(() -> detail.findViewById(R.id.btnSOS).isShown(), "SOS shown on board");
        host.click(detail, R.id.btnSOS);
        host.dialog().findViewById(R.id.btnCallPolice).performClick();
        await(() -> server.received("sos") != null, "sos sent");
        assertEquals(id, server.received("sos").get("bookId"));
        // geo is sent as [longitude, latitude] of the host's device position.
        assertEquals(List.of(AppHost.LNG, AppHost.LAT), server.received("sos").get("geo"));
        assertTrue(host.outside.get(host.outside.size() - 1).getDataString().endsWith("911"));
    }

    @Test
    public void chatWithDriver() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        await(() -> detail.findViewById(R.id.btnMessage).isShown(), "message button");
        host.click(detail, R.id.btnMessage);
        MessagesActivity chat = host.await(MessagesActivity.class, 5000);
        ListView list = chat.findViewById(R.id.lvMessage);
        host.type(chat, R.id.edtContentMessage, "Hi there");
        host.click(chat, R.id.btnSendMessage);
        // Row 0 is the sent message; its tick appears once the server has it.
        await(() -> row(list, 0, R.id.iv_mess_sent).isShown(), "sent tick");
        assertEquals("Hi there", server.received("chat").get("body"));
        assertEquals("drv-1", server.received("chat").get("userId"));

        // the connection drops: the message fails and can be sent again
        Map<String, Object> register = server.received("register");
        // The last register payload is kept first, so a fresh registration after reconnecting
        // shows up as a different object.
        host.service().callSocketAbstract(new SocketRequest("disconnect", 3));
        host.type(chat, R.id.edtContentMessage, "Are you near?");
        host.click(chat, R.id.btnSendMessage);
        // Sent while disconnected: the second row shows retry and no tick.
        await(() -> list.getChildCount() == 2 && row(list, 1, R.id.imRetry).isShown() && !row(list, 1, R.id.iv_mess_sent).isShown(), "failed");
        // Retry is pressed only after the socket has registered again.
        await(() -> server.received("register") != register, "connected again");
        row(list, 1, R.id.imRetry).performClick();
        await(() -> row(list, 1, R.id.iv_mess_sent).isShown(), "resent");
        assertEquals("Are you near?", server.received("chat").get("body"));
        // Still two rows: the resent message takes over the failed row rather than adding one.
        assertEquals(2, list.getCount());

        server.sendDriverMessage(id, "On my way");
        // A child id of 0 makes row() return the whole row, so all its text is searched.
        await(() -> list.getCount() == 3 && text(row(list, 2, 0)).contains("On my way"), "driver's message");
        assertEquals("drv-1", server.received("unSubscribe").get("userId")); // no tracking while hidden
        host.back();
        // Back from the chat returns to the same detail activity instance.
        assertTrue(host.top() == detail);
        server.moveDriver(id, 37.7900, -122.4000);
        // Driver tracking resumes after the chat closes, so the move shows on the map.
        await(() -> marker(detail, 37.7900, -122.4000) != null, "tracking again");
    }

    @Test
    public void cancelWithFeeAndFromNoDriverNotification() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        await(() -> shows("Driver on the way"), "accepted");
        host.click(detail, R.id.btnCancelBook);
        // With a driver assigned, the confirmation states a $5.00 fee.
        await(() -> dialogText().contains("A cancellation fee of $5.00 applies"), "fee asked");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The confirmation goes out as cancel, and a second dialog reports the charge; dismissing
        // it returns to the main booking fragment.
        await(() -> dialogText().contains("$5.00 was charged"), "charge said");
        assertEquals(id, server.received("cancel").get("bookId"));
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> host.top() instanceof QUpMainActivity && content() instanceof NewBookFragment, "main screen");

        String second = bookId(book());
        // With no driver found, a notification with two actions is posted.
        server.noDriver(second);
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getAllNotifications().get(0).actions.length == 2, "no-driver notification");
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("No driver is available. Cancel the booking?", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        for (Notification.Action action : notification.actions) {
            if ("Yes".contentEquals(action.title)) {
                try {
                    // Fires the "Yes" action's PendingIntent as the tap would.
                    action.actionIntent.send();
                } catch (Exception e) {
                    // send throws the checked PendingIntent.CanceledException, wrapped so the test
                    // fails on it.
                    throw new AssertionError(e);
                }
            }
        }
        // No driver was assigned, so the plain confirmation is awaited and the booking is canceled
        // on the server.
        await(() -> dialogText().contains("Cancel this booking?"), "cancel asked, no fee");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> host.top() instanceof QUpMainActivity, "main screen");
        assertEquals(second, server.received("cancel").get("bookId"));
    }

    @Test
    public void cancelRefusedOnceTripHasStarted() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        await(() -> shows("Driver on the way"), "accepted");
        host.click(detail, R.id.btnCancelBook);
        // The cancel dialog stays open while the server moves the trip on.
        await(() -> dialogText().contains("Cancel this booking?"), "fee asked");
        server.driverArrived(id);
        server.startTrip(id);
        await(() -> shows("On board"), "trip started meanwhile");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming after the trip has started is refused with cancel_failed, and the detail
        // screen stays on board.
        await(() -> dialogText().contains(host.app.getString(R.string.cancel_failed)), "refused");
        assertTrue(host.top() == detail && shows("On board"));
    }

    @Test
    public void changeDestinationsAndNote() {
        QUpMainActivity main = (QUpMainActivity) host.top();
        // Pickup and destination are set first, so the add-destination button is available.
        pick(main, R.id.tvAddFromPickUp, "Ferry");
        pick(main, R.id.tvAddToPickUp, "Union");
        host.click(main, R.id.imAddDestination);
        // That button opens the search screen directly, so pickHere is used without tapping a
        // field.
        pickHere(main, "Coit");
        MyBookDetailActivity detail = request(main);
        String id = bookId(detail);
        TextView destination = detail.findViewById(R.id.tvDestination), extra = detail.findViewById(R.id.tvExDestination);
        // The extra stop is shown with its own edit button.
        await(() -> extra.isShown() && extra.getText().toString().startsWith("Coit Tower") && detail.findViewById(R.id.tvEditExDestination).isShown(), "extra stop");

        host.click(detail, R.id.tvEditNote);
        // The note field is the first EditText in the dialog's view tree.
        EditText note = find(host.dialog().getWindow().getDecorView(), EditText.class);
        note.setText("Gate 3");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> "Gate 3".contentEquals(((TextView) detail.findViewById(R.id.tvNote)).getText()), "note");
        assertEquals("Gate 3", server.received("editNoteBooking").get("note"));
        // The payload is kept so an identical note can be shown to send nothing.
        Map<String, Object> sentNote = server.received("editNoteBooking");
        host.click(detail, R.id.tvEditNote); // the same note again sends nothing
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.settle(500);
        // After 500 ms of settling, received still returns the same object, so no new
        // editNoteBooking arrived.
        assertTrue(server.received("editNoteBooking") == sentNote);

        // Changing the destination asks to confirm the fare before anything is sent.
        pick(detail, R.id.tvEditToBook, "Oracle");
        await(() -> dialogText().contains("Change the destination?"), "fare asked");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> destination.getText().toString().startsWith("Oracle Park"), "destination");
        assertTrue(String.valueOf(server.received("updateDestinationPsg").get("address")).startsWith("Oracle Park"));
        assertEquals(id, server.received("updateDestinationPsg").get("bookId"));

        pick(detail, R.id.tvEditExDestination, "Moscone");
        await(() -> dialogText().contains("Change the destination?"), "fare asked");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> extra.getText().toString().startsWith("Moscone Center"), "extra destination");
        // The extra stops go as a list of maps, each with an address.
        List<?> sent = (List<?>) server.received("updateExtraDestinationPsg").get("extraDestination");
        assertTrue(String.valueOf(((Map<?, ?>) sent.get(0)).get("address")).startsWith("Moscone Center"));
    }

    @Test
    public void shareLocationAndTrackingLink() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        // Once the booking is accepted, the app offers to share the passenger's live location.
        await(() -> dialogText().contains("Share your live location"), "share offered");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        View share = detail.findViewById(R.id.btnShareLocation);
        // The button's background resource, read via the Robolectric shadow, shows the sharing
        // state.
        await(() -> shadowOf(share.getBackground()).getCreatedFromResId() == R.drawable.ic_share_enable, "sharing");
        assertEquals(true, server.received("updateShareLocation").get("shareLocation"));
        // Tapping again and confirming turns sharing off and sends false.
        host.click(detail, R.id.btnShareLocation);
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> shadowOf(share.getBackground()).getCreatedFromResId() == R.drawable.ic_share_disable, "not sharing");
        assertEquals(false, server.received("updateShareLocation").get("shareLocation"));

        host.click(detail, R.id.btnLinkTrack);
        await(() -> !host.outside.isEmpty() && Intent.ACTION_CHOOSER.equals(host.outside.get(0).getAction()), "share sheet");
        // The chooser wraps the real share intent in EXTRA_INTENT; its text is the tracking link
        // built from the booking's token.
        Intent sent = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:3701/track/" + SessionManager.getInstance(host.app).getBook(id).getToken(),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notMeSendsBookingBackToDispatch() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        server.driverArrived(id);
        server.startTrip(id);
        await(() -> shows("On board") && detail.findViewById(R.id.btnWrongPsg).isShown(), "not me offered");
        server.moveDriver(id, 37.7900, -122.4000);
        // The driver marker is moved first, so a tracked driver exists when the passenger reports
        // the wrong pickup.
        await(() -> marker(detail, 37.7900, -122.4000) != null, "driver moved");
        host.click(detail, R.id.btnWrongPsg);
        assertTrue(dialogText().contains("Did the driver pick up someone else"));
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> dialogText().contains("Your request was sent."), "sent");
        assertEquals(id, server.received("notMe").get("bookId"));
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Back to dispatch: searching again, the not-me button hidden and cancel offered.
        await(() -> shows("Finding a driver") && !detail.findViewById(R.id.btnWrongPsg).isShown()
                && detail.findViewById(R.id.btnCancelBook).isShown(), "dispatching again");

        server.acceptBooking(id); // another driver, followed on the map as the first was
        // The new driver is placed at the same offset from the pickup as the first.
        await(() -> shows("Driver on the way") && marker(detail, PICKUP_LAT, PICKUP_LNG + 0.01) != null, "driver again");
        server.moveDriver(id, 37.7850, -122.4050);
        await(() -> marker(detail, 37.7850, -122.4050) != null, "new driver moved");
    }

    @Test
    public void destinationChangedOnBoardBeforeTheDriverIsSeen() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        // The server's stored booking is edited in place and pushed, giving a booking on board
        // whose driver has no position yet.
        Map<String, Map<String, Object>> bookings = ReflectionHelpers.getField(server, "bookings");
        Map<String, Object> book = bookings.get(id);
        synchronized (server) { // on board with a driver whose position the app hasn't had yet
            book.put("status", "engaged");
            book.put("drvInfo", map("firstName", "Maria", "lastName", "Lopez", "plateNumber", "7ABC123"));
        }
        // The pushed book is the server's own map, so app and server hold the same fields.
        server.push(userId(), "bookingUpdate", map("msg", "Your trip has started", "book", book));
        // Editing the destination is offered on board even without a driver marker.
        await(() -> shows("On board") && detail.findViewById(R.id.tvEditToBook).isShown(), "on board");
        pick(detail, R.id.tvEditToBook, "Oracle");
        await(() -> dialogText().contains("Change the destination?"), "fare asked");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        await(() -> ((TextView) detail.findViewById(R.id.tvDestination)).getText().toString().startsWith("Oracle Park"), "destination");
        assertEquals(id, server.received("updateDestinationPsg").get("bookId"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void reopenedForAnotherBookingShowsThatOne() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        // another booking whose driver's details the screen asks for
        Map<String, Object> push = bookingPush("9001", "booked");
        ((Map<String, Object>) push.get("book")).put("drvInfo", map("userId", "drv-1"));
        // The push's drvInfo holds only the driver's user id, so the screen must ask for the rest.
        server.push(userId(), "bookingUpdate", push);
        await(() -> SessionManager.getInstance(host.app).getBook("9001") != null, "pushed");
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context.
        host.app.startActivity(new Intent(host.app, MyBookDetailActivity.class).putExtra("book", "9001").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        await(() -> shows("Pier 39") && "7ABC123".equals(SessionManager.getInstance(host.app).getBook("9001").getPlateNumber()), "its driver");
        // The same detail instance switched to 9001; the original booking got no plate number.
        assertTrue(host.top() == detail && TextUtils.isEmpty(SessionManager.getInstance(host.app).getBook(id).getPlateNumber()));

        // a booking the app no longer holds leads to the main screen
        host.app.startActivity(new Intent(host.app, MyBookDetailActivity.class).putExtra("book", "404").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The app holds no booking 404, so the detail screen leads to the main screen.
        await(() -> host.top() instanceof QUpMainActivity, "main screen");
    }

    @Test
    public void tripEndOpensReceiptAndRating() {
        MyBookDetailActivity detail = book();
        String id = bookId(detail);
        server.acceptBooking(id);
        server.driverArrived(id);
        server.startTrip(id);
        await(() -> shows("On board"), "on board");
        Map<String, Object> receipt = map("bookId", id, "currencyISO", "USD", "total", 12.5, "paidBy", "Cash",
                "pickup", "Ferry Building", "destination", "Union Square", "services", new ArrayList<>());
        // A receipt push opens a dialog whose positive button leads to the receipt.
        server.push(userId(), "receipt", map("msg", "Your receipt is ready", "receipt", receipt));
        await(() -> dialogText().contains("Your receipt is ready"), "receipt push");
        host.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.await(ReceiptDetailActivity.class, 5000);
        // 12.5 in USD appears as $12.50.
        assertTrue(shows("Booking:" + id) && shows("$12.50"));

        server.completeTrip(id);
        // Completing the trip opens the payment-completed screen within 10 s.
        host.await(PaymentCompletedActivity.class, 10000);
        assertTrue(shows("Trip completed"));
    }

    // ---- helpers

    private void openMyBookings() {
        // The drawer row is found by menu id 3, not by position, so menu order doesn't matter.
        ListView drawer = host.top().findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(3);
        drawer.performItemClick(null, position, position);
    }

    /** Books a ride from the Ferry Building to Union Square on the booking screen. */
    private MyBookDetailActivity book() {
        QUpMainActivity main = (QUpMainActivity) host.top();
        // Waits for the pickup field, which may not be shown yet after sign-in or after going
        // back.
        await(() -> main.findViewById(R.id.tvAddFromPickUp).isShown(), "booking screen");
        pick(main, R.id.tvAddFromPickUp, "Ferry");
        pick(main, R.id.tvAddToPickUp, "Union");
        return request(main);
    }

    private MyBookDetailActivity request(QUpMainActivity main) {
        // The request panel and button appear only once pickup and destination are set; the detail
        // screen gets up to 10 s.
        await(() -> main.findViewById(R.id.requestView).isShown() && main.findViewById(R.id.btnRequestCab).isShown(), "request panel");
        host.click(main, R.id.btnRequestCab);
        return host.await(MyBookDetailActivity.class, 10000);
    }

    private static String bookId(MyBookDetailActivity detail) {
        // The detail screen's "book" extra holds the booking id.
        return detail.getIntent().getStringExtra("book");
    }

    /** Taps the field, searches the place and picks the first result. */
    private void pick(Activity screen, int field, String query) {
        host.click(screen, field);
        pickHere(screen, query);
    }

    private void pickHere(Activity screen, String query) {
        // Assumes the caller has just opened the search screen; it waits up to 5 s for it.
        SearchLocationActivity search = host.await(SearchLocationActivity.class, 5000);
        host.type(search, R.id.edtSearch, query);
        ListView[] results = new ListView[1];
        // A one-element array carries the found list out of the lambda; only a list whose first
        // row matches this query counts, so earlier results are skipped.
        await(() -> (results[0] = results(search.getWindow().getDecorView(), query)) != null, "results for " + query);
        results[0].performItemClick(null, 0, 0);
        // Done only when the calling screen is on top again.
        await(() -> host.top() == screen, "back from search");
    }

    private static ListView results(View view, String query) {
        // Depth-first search for a visible lvLocation with entries. Row 0 is built fresh from the
        // adapter, so its text can be read before layout; a list whose first row lacks the query
        // yields null.
        if (view.getId() == R.id.lvLocation && view.isShown() && ((ListView) view).getCount() > 0) {
            ListView list = (ListView) view;
            return text(list.getAdapter().getView(0, null, list)).contains(query) ? list : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = results(((ViewGroup) view).getChildAt(i), query);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Fragment content() {
        // Throws ClassCastException when the top screen is not the main activity, which await
        // treats as not yet.
        return ((QUpMainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The root view of a tab of my bookings (0 now, 1 reservations). */
    private View page(int position) {
        // Child pages are told apart by their "position" argument, so the order the fragment
        // manager returns doesn't matter.
        for (Fragment page : content().getChildFragmentManager().getFragments()) {
            if (page.getArguments().getInt("position") == position) {
                return page.getView();
            }
        }
        // Thrown as an AssertionError, so await keeps polling while the page is still being built.
        throw new AssertionError("no page " + position);
    }

    private List<String> rows(int position) {
        // Each row is built fresh from the adapter, so rows scrolled off screen are included,
        // unlike in row().
        ListView list = page(position).findViewById(R.id.lvMyBook);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static View row(ListView list, int index, int id) {
        // Uses on-screen children, so the adapter position is offset by the first visible one; the
        // row must be on screen.
        View row = list.getChildAt(index - list.getFirstVisiblePosition());
        return id == 0 ? row : row.findViewById(id);
    }

    private List<Object> markers(Activity screen) {
        // A copy of the map's private markers list, so matching is not disturbed if the map
        // changes it meanwhile.
        return new ArrayList<>(ReflectionHelpers.<List<Object>>getField(screen.findViewById(R.id.map), "markers"));
    }

    private Object marker(Activity screen, double lat, double lng) {
        for (Object marker : markers(screen)) {
            LatLng position = ((QUpMap.Marker) marker).getPosition();
            // The first marker within 1e-4 degrees on both axes; null when none matches.
            if (Math.abs(position.latitude - lat) < 1e-4 && Math.abs(position.longitude - lng) < 1e-4) {
                return marker;
            }
        }
        return null;
    }

    private int routes(Activity screen) {
        // How many polylines the map holds, read from its private polylines list.
        return ReflectionHelpers.<List<?>>getField(screen.findViewById(R.id.map), "polylines").size();
    }

    private boolean shows(String text) {
        return text(host.top().getWindow().getDecorView()).contains(text);
    }

    private String dialogText() {
        // "" when no dialog is open, so contains checks simply fail and keep await polling.
        return host.dialog() == null ? "" : text(host.dialog().getWindow().getDecorView());
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // A view that isn't VISIBLE hides its whole subtree. Each shown TextView, including
        // buttons and edit fields, adds its text and a '|' in tree order.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(text(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, the root first; returns the first view of that type, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void await(BooleanSupplier condition, String what) {
        // The failure message adds host.describe(), and exceptions from views not built yet count
        // as false until the 10 s limit.
        assertTrue(what + ", but the screen is " + host.describe(), host.until(() -> {
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException | AssertionError notYet) {
                return false;
            }
        }, 10000));
    }

    private String userId() {
        // The signed-in passenger's id, the target for server pushes.
        return SessionManager.getInstance(host.app).getUserId();
    }

    /** A bookingUpdate push of a booking at Pier 39 in the given status. */
    private static Map<String, Object> bookingPush(String bookId, String status) {
        // geo is [longitude, latitude].
        Map<String, Object> pickup = map("address", "Pier 39", "geo", List.of(-122.4098, 37.8087));
        // There is no code key, so Booking reads this as a listed booking: pickup from request,
        // pickup time from time.
        return map("msg", "Booking " + bookId, "book", map("bookId", bookId, "status", status, "fleetId", "xcar",
                "time", map("pickUpTime", "Now"), "request", map("pickup", pickup)));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys at even indexes and values at the odd index after each. A later duplicate key
        // overwrites the earlier one, and an odd-length argument list throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
