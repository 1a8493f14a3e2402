/*
 * Signs a passenger in, opens the promo list from the drawer and adds codes through the add
 * dialog. It checks the rows shown and the checkPromotion requests against a DispatchServer
 * started for each test and stopped after it.
 */
package com.mivitra.xcar.receipts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The passenger's promo codes from the drawer: the list, and adding a code the server checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {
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
     * Opens the add dialog, sets the code exactly as given and confirms.
     */
    private void addCode(QUpMainActivity main, String code) {
        host.click(main, R.id.btnAddPromo);
        ((EditText) host.dialog().findViewById(R.id.edtPromo)).setText(code);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * position is a child index, so the row must be laid out on screen.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void promoCodesListedAndAdded() {
        QUpMainActivity main = host.signIn("4155550131");
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 0);
        // Drawer item 4 loads the promos; the recorded listPromos request shows the load was made.
        assertTrue(host.until(() -> server.received("listPromos") != null, 10000));
        host.settle(500);
        ListView list = main.findViewById(R.id.lvPromo);
        assertEquals(0, list.getCount());

        // A blank code is not sent; an unknown one is refused with the server's message.
        addCode(main, "  ");
        // A code of only spaces sends no checkPromotion request.
        assertNull(server.received("checkPromotion"));
        addCode(main, "NOPE");
        assertTrue(host.until(() -> "This promo code is not valid".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, list.getCount());
        assertEquals("NOPE", server.received("checkPromotion").get("promoCode"));

        // The first code reloads the (empty) list; a further one is added to it.
        addCode(main, "welcome10");
        // The code typed in lower case shows upper case in the title, followed by its value.
        assertTrue(host.until(() -> list.getCount() == 1, 10000));
        host.settle(300);
        assertEquals("WELCOME10 10%", row(list, 0, R.id.tvTitle));
        assertEquals("10% off your first ride", row(list, 0, R.id.tvNote));
        // Dates in the device's time zone.
        assertTrue(row(list, 0, R.id.tvValidFrom).matches("Valid from (01/01/24|12/31/23)"));
        assertTrue(row(list, 0, R.id.tvValidTo).matches("Valid to (12/31/30|01/01/31)"));
        addCode(main, "SAVE5");
        assertTrue(host.until(() -> list.getCount() == 2, 10000));
        host.settle(300);
        // The second code is a fixed amount, shown in dollars.
        assertEquals("SAVE5 $5.00", row(list, 1, R.id.tvTitle));
    }
}
