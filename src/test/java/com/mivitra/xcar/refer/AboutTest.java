/*
 * Drives the About screen in an app run under Robolectric against a local dispatch server; each
 * test signs a passenger in, opens drawer entry 7 and checks what the screen shows. The first test
 * follows the built-in text path: it checks the version line, opens the terms and privacy pages by
 * clicking the two clickable spans of one text view, and checks the email and phone intents the
 * support links start. The second test puts a fleet page into the fleet settings before sign-in
 * and expects the web view to load it in place of the built-in layout.
 */
package com.mivitra.xcar.refer;

import static com.mivitra.xcar.refer.Screens.drawer;
import static com.mivitra.xcar.refer.Screens.outside;
import static com.mivitra.xcar.refer.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About: the built-in text or the fleet's page, the version, terms, privacy and support. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Field initializers run for each test instance, so every test gets its own server, and the
     * host is built against it, which is why the server field comes first.
     */
    private final DispatchServer server = AppHost.startServer();
    private final AppHost host = new AppHost(server);

    @After
    public void tearDown() {
        // The host is closed before the server stops, the reverse of the order they were created
        // in.
        host.close();
        server.stop();
    }

    @Test
    public void aboutShowsVersionTermsPrivacyAndSupport() {
        QUpMainActivity main = host.signIn("4155550131");
        drawer(host, 7);
        assertEquals("Version 4.6.2801 (R11017)", text(main, R.id.app_version));
        assertTrue(main.findViewById(R.id.justiText).isShown());
        // With no fleet page configured, the built-in text is visible and the web view is hidden.
        assertFalse(main.findViewById(R.id.wvAbout).isShown());

        TextView terms = main.findViewById(R.id.txtTermsOfUser);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // These two asserts pin index 0 to the terms span and index 1 to the privacy span before
        // either one is clicked.
        assertEquals("Terms of use", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("Privacy policy", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[0].onClick(terms);
        TermOfUseActivity page = host.await(TermOfUseActivity.class, 3000);
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) page.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        // Going back returns to the main activity, so the second span can be clicked on the same
        // terms view.
        host.back();
        links[1].onClick(terms);
        page = host.await(TermOfUseActivity.class, 3000);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) page.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        // Both links open the same activity, so the page URL and the title tell the privacy page
        // from the terms page.
        assertEquals("Privacy policy", page.getTitle().toString());
        host.back();
        host.await(QUpMainActivity.class, 3000);

        host.click(main, R.id.tvIfYou);
        // The intent the tap produced is read through Screens.outside rather than taken from an
        // opened activity.
        Intent mail = outside(host);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(main.findViewById(R.id.tvPhoneSupport).isShown());
        host.click(main, R.id.tvPhoneSupport);
        assertEquals(Intent.ACTION_CALL, outside(host).getAction());
        // The scheme-specific part of the call URI is trimmed before comparing, so spaces around
        // the dial string do not fail the check.
        assertEquals("+1 555 010 0100", outside(host).getData().getSchemeSpecificPart().trim());
    }

    @Test
    public void aboutShowsTheFleetsPageWhenItHasOne() {
        // The setting is placed on the server before signIn, so it is already there when this
        // passenger signs in and opens About.
        server.fleetSettings("xcar").put("about", Screens.map("paxApp", Screens.map("defaultContent", false, "url", "about/xcar.html")));
        QUpMainActivity main = host.signIn("4155550132");
        drawer(host, 7);
        WebView page = main.findViewById(R.id.wvAbout);
        assertTrue(page.isShown());
        assertFalse(main.findViewById(R.id.rlOldFlow).isShown());
        // The relative url from the setting is expected appended to the local server's images
        // path.
        assertEquals("http://127.0.0.1:3701/images/about/xcar.html", shadowOf(page).getLastLoadedUrl());
    }
}
