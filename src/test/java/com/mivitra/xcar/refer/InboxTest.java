/*
 * Follows one inbox message sent by the server to the signed-in passenger: its push notification,
 * the unread badge on drawer entry 6, opening it from the notification and from the list, and
 * deleting it. Going to drawer entry 2 and back to 6 then shows what the server kept after the
 * delete and the reads. The last part works the InboxAdapter directly while search text is typed,
 * checking that the list's unfiltered copy follows clear, insert and addAll. badgeView builds the
 * drawer row for menu id 6 from the adapter to read the badge, and badge turns that into the shown
 * count or an empty string.
 */
package com.mivitra.xcar.refer;

import static com.mivitra.xcar.refer.Screens.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.InboxAdapter;
import unnamed.InboxMessage;
import unnamed.SessionManager;

/** The fleet's inbox: a new message's push, the drawer badge, open and read, delete. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private final DispatchServer server = AppHost.startServer();
    private final AppHost host = new AppHost(server);

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void newMessageIsNotifiedCountedOpenedReadAndDeleted() throws Exception {
        QUpMainActivity main = host.signIn("4155550141");
        // The user id is taken from the session after sign-in, so the message is addressed to this
        // passenger.
        server.sendInbox(SessionManager.getInstance(host.app).getUserId(), "Weekend offer", "<p>20% off this weekend</p>");
        host.settle(1500);
        assertEquals("1", badge(main));
        List<Notification> shown = Screens.notifications(host);
        assertEquals(1, shown.size());
        assertEquals("Weekend offer", Screens.text(shown.get(0)));

        // the notification opens the message, which the server then counts as read
        shown.get(0).contentIntent.send();
        host.settle(1500);
        assertEquals("Inbox", main.getTitle().toString());
        WebView message = main.findViewById(R.id.wvInbox);
        assertTrue(message.isShown());
        // The message body is loaded as data with a base URL, not as a URL, so the check compares
        // the HTML itself.
        assertEquals("<p>20% off this weekend</p>", shadowOf(message).getLastLoadDataWithBaseURL().data);
        host.back();
        ListView list = main.findViewById(R.id.lvInbox);
        assertTrue(list.isShown());
        // The list holds two entries: the offer at position 0 and the welcome message at position
        // 1.
        assertEquals(2, list.getCount());
        // The badge still reads 1 after the offer was opened; the next step names the welcome
        // message as the one still unread.
        assertEquals("1", badge(main));

        // the welcome message, unread
        list.performItemClick(null, 1, 1);
        host.settle(500);
        assertTrue(message.isShown());
        // Once no message is unread, the badge is hidden rather than showing zero.
        assertEquals(View.GONE, badgeView(main).getVisibility());
        host.back();

        // The offer is kept so it can be added back to the adapter in the last step.
        InboxMessage offer = (InboxMessage) list.getItemAtPosition(0);
        // Checking row 0 lets the delete action in the decor view act on the offer.
        list.setItemChecked(0, true);
        host.settle(300);
        main.getWindow().getDecorView().findViewById(R.id.actionDelete).performClick();
        host.settle(500);
        assertEquals(1, list.getCount());

        // what the server kept: one message, read
        drawer(host, 2);
        // Leaving for drawer entry 2 and coming back to 6 rebuilds the inbox, so the count below
        // is the server's and not the old list's.
        drawer(host, 6);
        // The list view is looked up again after the inbox is rebuilt instead of reusing the
        // earlier reference.
        list = main.findViewById(R.id.lvInbox);
        assertEquals(1, list.getCount());
        assertTrue(host.describe().contains("Welcome to XCar"));
        assertEquals(View.GONE, badgeView(main).getVisibility());

        // after a search, the list's unfiltered copy follows what is cleared, inserted and added
        InboxAdapter adapter = (InboxAdapter) list.getAdapter();
        InboxMessage welcome = adapter.getItem(0);
        host.type(main, R.id.edtSearchInbox, "xcar");
        // The adapter is cleared while the search text is applied; clearing the search must then
        // show zero rows, which holds only if the clear also emptied the unfiltered copy.
        adapter.clear();
        host.type(main, R.id.edtSearchInbox, "");
        assertEquals(0, list.getCount());
        adapter.insert(welcome, 0);
        assertEquals(1, list.getCount());
        adapter.addAll(Collections.singletonList(offer));
        host.type(main, R.id.edtSearchInbox, "o");
        // The search text o matches both titles, the welcome message's and the offer's, so both
        // rows come back and the count is 2.
        assertEquals(2, list.getCount());
    }

    private static TextView badgeView(QUpMainActivity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        MenuAdapter menu = (MenuAdapter) drawer.getAdapter();
        // getView builds a new row from the adapter for the position of menu id 6, so the badge
        // reflects the adapter's current state.
        return menu.getView(menu.getPositionById(6), null, drawer).findViewById(R.id.drawerMenuBadge);
    }

    private static String badge(QUpMainActivity main) {
        TextView badge = badgeView(main);
        // A hidden badge reads as an empty string, so comparing with 1 checks both that the badge
        // is visible and its value.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }
}
