/*
 * Runs one booking through the server's pushes and checks what the app does with each. The first
 * test keeps the app in front: the acceptance still posts a notification, a driver message's
 * notification opens the chat for that booking, a later message shows in the open chat with no
 * notification, and completing the trip opens the payment screen with none. The second test sends
 * the app home before each push, reads the single notification, sends its content intent or an
 * action, and checks the screen it opens: booking detail, chat, payment complete, receipt detail
 * and main. only() asserts that exactly one notification is showing, so each step also checks that
 * nothing from the step before is still posted.
 */
package com.mivitra.xcar.refer;

import static com.mivitra.xcar.refer.Screens.map;
import static com.mivitra.xcar.refer.Screens.notifications;
import static com.mivitra.xcar.refer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.Receipt;
import unnamed.SessionManager;

/** The server's pushes: notified when the app is behind (and some in front), a tap opens their screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final DispatchServer server = AppHost.startServer();
    private final AppHost host = new AppHost(server);

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void pushesInFrontNotifyOrOpenTheirScreenAtOnce() throws Exception {
        host.signIn("4155550151");
        // Screens.book makes the booking; the returned id is what every server call and intent
        // extra below is matched against.
        String book = Screens.book(host);
        server.acceptBooking(book);
        host.settle(1500);
        // The acceptance updates the screen in front and also posts a notification.
        assertTrue(host.describe().contains("Driver on the way"));
        assertEquals("Maria is on the way", text(only()));

        server.sendDriverMessage(book, "I am at the corner");
        host.settle(1500);
        only().contentIntent.send();
        MessagesActivity chat = host.await(MessagesActivity.class, 3000);
        // The chat activity receives the booking id in its book extra.
        assertEquals(book, chat.getIntent().getStringExtra("book"));
        assertTrue(host.describe().contains("I am at the corner"));
        // no notification for the chat in front
        clear();
        server.sendDriverMessage(book, "Grey Toyota");
        host.settle(1500);
        assertTrue(host.describe().contains("Grey Toyota"));
        assertTrue(notifications(host).isEmpty());

        // The three trip steps run with no settle between them; await then waits up to five
        // seconds for the payment screen.
        server.driverArrived(book);
        server.startTrip(book);
        server.completeTrip(book);
        PaymentCompletedActivity paid = host.await(PaymentCompletedActivity.class, 5000);
        // The payment screen receives the booking id under bookId, a different extra key from the
        // one the chat uses.
        assertEquals(book, paid.getIntent().getStringExtra("bookId"));
        // no notification for it, and the trip's own is cleared
        assertTrue(notifications(host).isEmpty());
    }

    @Test
    public void pushesBehindAreNotifiedAndATapOpensTheirScreen() throws Exception {
        host.signIn("4155550152");
        String book = Screens.book(host);
        // The user id addresses the two raw server.push calls at the end.
        String user = SessionManager.getInstance(host.app).getUserId();

        // Sends the app behind before the push, so its notification is posted rather than handled
        // on screen.
        host.home();
        server.noDriver(book);
        host.settle(1500);
        Notification noDriver = only();
        assertEquals("No driver is available. Cancel the booking?", text(noDriver));
        // Action 0 is No and action 1 is Yes; sending Yes opens the booking detail with a cancel
        // prompt.
        assertEquals("No", noDriver.actions[0].title.toString());
        assertEquals("Yes", noDriver.actions[1].title.toString());
        noDriver.actions[1].actionIntent.send();
        host.settle(1500);
        assertTrue(host.top() instanceof MyBookDetailActivity);
        assertTrue(host.describe().contains("Cancel this booking?"));
        // The negative button declines the cancel, so the booking stays open for the pushes that
        // follow.
        host.clickDialog(AlertDialog.BUTTON_NEGATIVE);

        host.home();
        server.acceptBooking(book);
        host.settle(1500);
        assertEquals("Maria is on the way", text(only()));
        only().contentIntent.send();
        host.settle(1500);
        assertTrue(host.top() instanceof MyBookDetailActivity);
        assertTrue(host.describe().contains("Driver on the way"));

        host.home();
        server.sendDriverMessage(book, "On my way");
        host.settle(1500);
        only().contentIntent.send();
        host.await(MessagesActivity.class, 3000);
        assertTrue(host.describe().contains("On my way"));

        host.home();
        server.driverArrived(book);
        server.startTrip(book);
        server.completeTrip(book);
        // A longer settle than the others, since three pushes arrive in a row here.
        host.settle(2000);
        assertEquals("Thanks for riding with us", text(only()));
        only().contentIntent.send();
        PaymentCompletedActivity paid = host.await(PaymentCompletedActivity.class, 3000);
        assertEquals(book, paid.getIntent().getStringExtra("bookId"));

        host.home();
        // The receipt payload carries the same bookId, which comes back through the Receipt extra
        // of the detail screen.
        server.push(user, "receipt", map("msg", "Your receipt is ready", "receipt", map("bookId", book, "currencyISO", "USD",
                "pickup", "Ferry Building", "destination", "Union Square", "paidBy", "Cash", "total", 8.0, "subTotal", 8.0,
                "fare", 8.0, "completedTime", "2024-03-07T09:05:00.000Z", "services", new ArrayList<>())));
        host.settle(1500);
        assertEquals("Your receipt is ready", text(only()));
        only().contentIntent.send();
        ReceiptDetailActivity receipt = host.await(ReceiptDetailActivity.class, 3000);
        assertEquals(book, ((Receipt) receipt.getIntent().getSerializableExtra("receipt")).getBookId());

        host.home();
        // A booking update with status canceled opens the main screen when tapped.
        server.push(user, "bookingUpdate", map("msg", "Your booking was canceled", "book", map("bookId", book, "status", "canceled")));
        host.settle(1500);
        assertEquals("Your booking was canceled", text(only()));
        only().contentIntent.send();
        host.await(QUpMainActivity.class, 3000);
    }

    private Notification only() {
        assertEquals(1, notifications(host).size());
        // The list is fetched a second time after the count check, and its first entry is
        // returned.
        return notifications(host).get(0);
    }

    /**
     * cancelAll on the app's NotificationManager removes every notification the app has posted,
     * including the acceptance and the first chat message.
     */
    private void clear() {
        ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
