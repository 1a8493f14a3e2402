/*
 * Robolectric tests of how the app starts. setUp gives each test a fresh DispatchServer and an
 * AppHost bound to it, and tearDown closes the host and then stops the server. A test sets the
 * server's register reply with answerRegister, restarts the app through the host, and waits for
 * the screen, dialog or toast that reply leads to. Stopping and starting the server plays the part
 * of a lost and regained connection.
 */
package com.mivitra.xcar.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.DeviceDbHelper;
import unnamed.SessionManager;

/**
 * The launch: SplashActivity routes on the server's register reply; the intro tour comes first
 * until it is skipped; the update screen for a forced update and for an older server revision.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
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

    @Test
    public void launchRoutesASignedInPassenger() throws Exception {
        // Signing in first makes the restart end on the main screen rather than the intro tour.
        host.signIn("4155550101");
        host.restart();
        host.await(QUpMainActivity.class, 30000);
        // 14: a testing environment is kept and register is sent again, whose answer routes on.
        server.answerRegister(Map.of("returnCode", 14, "info", Map.of("dispatch", "http://127.0.0.1:3700", "map", "xcar")));
        host.restart();
        host.await(QUpMainActivity.class, 30000);
        // The dispatch address and map name from reply 14's info are stored as the device's
        // testing info.
        assertArrayEquals(new String[]{"http://127.0.0.1:3700", "xcar"}, DeviceDbHelper.getInstance(host.app).getTestingInfo());
        // -1: no answer; Try again registers again.
        server.stop();
        host.restart();
        // until returns whether the condition held within 30000 ms, so asserting it checks that
        // the connection dialog appeared.
        assertTrue(host.until(() -> host.dialog() != null, 30000));
        assertTrue(host.describe().contains(host.app.getString(R.string.error_connection)));
        // The server is started before Try again is clicked, so the repeated register gets an
        // answer and reaches the main screen.
        server.start();
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(QUpMainActivity.class, 30000);

        // Sent to the signed-in passenger's id, a paymentCompleted push carrying a receipt opens
        // the receipt screen.
        server.push(SessionManager.getInstance(host.app).getUserId(), "paymentCompleted", Map.of("msg", "Thanks",
                "receipt", Map.of("bookId", "1001", "currencyISO", "USD", "total", 12.5, "paidBy", "Cash")));
        host.await(PaymentCompletedActivity.class, 10000);
        // After a restart the receipt screen comes back, so an unseen receipt survives the app
        // being restarted.
        host.restart();
        host.await(PaymentCompletedActivity.class, 30000);
    }

    @Test
    public void introTourShowsUntilFinished() {
        host.launch(SplashActivity.class, null);
        IntroActivity intro = host.await(IntroActivity.class, 30000);
        ViewPager pager = intro.findViewById(R.id.pagerIntro);
        // The page dots stay small: the pager above them keeps most of the screen.
        assertTrue(pager.getHeight() > 10 * intro.findViewById(android.R.id.tabhost).getHeight());
        // Each Next tap moves the pager one page, 1 through 6. On page 6 Skip is gone, and one
        // more Next leaves the tour for the fleet code screen.
        for (int page = 1; page <= 6; page++) {
            host.click(intro, R.id.btnNextIntro);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, intro.findViewById(R.id.btnSkipIntro).getVisibility());
        host.click(intro, R.id.btnNextIntro);
        host.await(FleetCodeActivity.class, 5000);
        // After a restart the app goes straight to the fleet code screen: a finished tour is not
        // shown again.
        host.restart();
        host.await(FleetCodeActivity.class, 30000);
    }

    @Test
    public void registerCodesShowTheirMessages() throws Exception {
        // Each pair is a return code and the string the dialog must show, where 0 means the
        // server's own msg. For example, {10, 0} expects "Closed for today", while {6,
        // server_maintenance} expects the app's maintenance text.
        int[][] dialogs = {{10, 0}, {6, R.string.server_maintenance}, {0, R.string.server_unavailable}};
        for (int[] dialog : dialogs) {
            server.answerRegister(Map.of("returnCode", dialog[0], "msg", "Closed for today"));
            host.restart();  // the first time, the first start
            assertTrue(host.until(() -> host.dialog() != null, 30000));
            assertTrue(host.describe(), host.describe().contains(dialog[1] == 0 ? "Closed for today" : host.app.getString(dialog[1])));
            host.clickDialog(AlertDialog.BUTTON_POSITIVE);
            // OK on any of these dialogs leaves no activity on top, meaning the app closes.
            assertNull(host.top());
        }

        // Return code 12 is reported as a toast with the inactive-fleet text, not as a dialog.
        server.answerRegister(Map.of("returnCode", 12));
        host.restart();
        assertTrue(host.until(() -> host.app.getString(R.string.error_fleet_inactive).equals(ShadowToast.getTextOfLatestToast()), 30000));

        // -1: no answer; Cancel closes, Try again registers again (no passenger yet).
        server.stop();
        host.restart();
        assertTrue(host.until(() -> host.dialog() != null, 30000));
        assertTrue(host.describe().contains(host.app.getString(R.string.error_connection)));
        // Cancel on the connection dialog closes the app.
        host.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(host.top());
        host.restart();
        assertTrue(host.until(() -> host.dialog() != null, 25000));
        // The server is started while the dialog is up, so Try again registers with an answer.
        // With no passenger signed in, that leads to the intro tour.
        server.start();
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(IntroActivity.class, 30000);
    }

    @Test
    public void updateScreenForANewerRevisionAndAForcedUpdate() {
        host.signIn("4155550102");
        // A newer currentRev opens the update screen, and Later goes on to the main screen.
        server.answerRegister(Map.of("currentRev", "4.7.0"));
        host.restart();
        UpdateActivity update = host.await(UpdateActivity.class, 30000);
        host.click(update, R.id.btnLater);
        host.await(QUpMainActivity.class, 30000);
        // The same revision a second time goes on to the main screen.
        server.answerRegister(Map.of("currentRev", "4.7.0"));
        host.restart();
        host.await(QUpMainActivity.class, 30000);

        // Return code 7 forces the update: the update screen hides Later.
        server.answerRegister(Map.of("returnCode", 7));
        host.restart();
        update = host.await(UpdateActivity.class, 30000);
        assertEquals(View.GONE, update.findViewById(R.id.btnLater).getVisibility());
    }
}
