/*
 * Robolectric tests of a signed-in passenger's session: the drawer's sign-out, the connection
 * status text while the server is down and back, and server pushes that end the session. Each test
 * gets its own server and host. shows polls the host's description of the screen for a text.
 * signInAgain finishes a repeat sign-in from the sign-in screen with the code the server issued.
 */
package com.mivitra.xcar.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SessionManager;

/**
 * A signed-in passenger: sign out from the drawer, the connection bar, and the server sending the
 * passenger back to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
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
     * Returns false if the text does not appear within 15000 ms; callers assert the result.
     */
    private boolean shows(String text) {
        return host.until(() -> host.describe().contains(text), 15000);
    }

    /** Signs in again on the sign-in screen, which remembers the number; the profile is complete. */
    private void signInAgain(String phone) {
        SignInActivity signIn = host.await(SignInActivity.class, 10000);
        // The sign-in screen must already hold the number used before sign-out.
        assertEquals(phone, ((EditText) signIn.findViewById(R.id.phone)).getText().toString());
        host.click(signIn, R.id.llCheckbox);
        host.click(signIn, R.id.btn_send);
        String[] code = new String[1];
        // Storing inside the condition keeps the issued code for the verify field; the assert
        // fails the test if none comes within 10000 ms.
        assertTrue(host.until(() -> (code[0] = server.getSignInCode("US", phone)) != null, 10000));
        host.type(signIn, R.id.edtVerifyCode, code[0]);
        host.await(QUpMainActivity.class, 15000);
    }

    @Test
    public void signOutFromTheDrawer() throws Exception {
        ListView drawer = host.signIn("4155550103").findViewById(R.id.left_drawer);
        // This is the row of menu id 8, the drawer entry this test signs out with.
        int exit = ((MenuAdapter) drawer.getAdapter()).getPositionById(8);
        // The server is stopped first, so the sign-out tap cannot reach it.
        server.stop();
        assertTrue(shows(host.app.getString(R.string.connecting)));
        drawer.performItemClick(null, exit, exit);
        // Without the server, the exit row is checked only for a moment: the check returns to row
        // 0 and the passenger stays on the main screen.
        assertEquals(exit, drawer.getCheckedItemPosition());
        assertTrue(host.until(() -> drawer.getCheckedItemPosition() == 0, 15000));
        assertTrue(host.top() instanceof QUpMainActivity);

        server.start();
        // With the server back, the same tap reaches the sign-in screen and the stored user id
        // becomes null.
        drawer.performItemClick(null, exit, exit);
        host.await(SignInActivity.class, 15000);
        assertNull(SessionManager.getInstance(host.app).getUserId());
        signInAgain("4155550103");
    }

    @Test
    public void connectionBarAndTheServerSigningOut() throws Exception {
        host.signIn("4155550104");
        // Stopped beside the main thread, which goes on showing what the app does meanwhile.
        Thread stopping = new Thread(server::stop);
        stopping.start();
        assertTrue(shows(host.app.getString(R.string.no_connection)));
        assertTrue(shows(host.app.getString(R.string.connecting)));
        // join makes sure stop has returned before start is called.
        stopping.join();
        server.start();
        assertTrue(shows(host.app.getString(R.string.connected)));
        // The connected text clears by itself within 6000 ms.
        assertTrue(host.until(() -> !host.describe().contains(host.app.getString(R.string.connected)), 6000));

        // The id is read while still signed in and reused for the later serverMsg push.
        String userId = SessionManager.getInstance(host.app).getUserId();
        server.push(userId, "duplicatedAccount", Map.of("msg", "Your account is in use on another device"));
        // duplicatedAccount shows the app's own text rather than the pushed msg, and OK sends the
        // passenger to sign-in.
        assertTrue(shows(host.app.getString(R.string.duplicated_account)));
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(SignInActivity.class, 10000);
        // Signed out on this device: a restart asks for a sign-in again.
        host.restart();
        signInAgain("4155550104");

        server.push(userId, "serverMsg", Map.of("msg", "The service closes tonight"));
        // serverMsg shows the server's text itself. OK signs out, and a restart stays on the
        // sign-in screen.
        assertTrue(shows("The service closes tonight"));
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(SignInActivity.class, 10000);
        host.restart();
        host.await(SignInActivity.class, 30000);
    }
}
