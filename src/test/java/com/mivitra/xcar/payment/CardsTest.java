/*
 * Robolectric tests that drive the passenger's card wallet and card form through a signed-in app
 * host talking to a local dispatch server. Before each test, a fresh server and a host built on it
 * are started; after each test, both are torn down. Each test seeds cards and fleet settings on
 * the server, opens the wallet from the drawer through wallet(), and acts on real views. It then
 * checks two things: the rows the list shows, and the requests the server recorded by name.
 * Helpers find a wallet page by its crossZone argument, read row and form views, and wait with
 * host.until or host.settle, because the app's replies arrive asynchronously.
 */
package com.mivitra.xcar.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.payment.CardEditActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.GatewayConfig;
import unnamed.SessionManager;
import unnamed.SocketRequest;

/**
 * The card wallet (the drawer's payment entry: CardManagerFragment, CardFragment, CardAdapter) and
 * the card form (CardEditActivity), against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
// card.io's classes come without the stack map frames this JVM's verifier wants; instrumented, they
// get them.
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "io.card.payment")
public class CardsTest {
    /**
     * Recreated for every test, so the requests it records never carry over from one test to the
     * next.
     */
    private DispatchServer server;
    private AppHost host;
    private QUpMainActivity main;

    @Before
    public void start() {
        // The server comes first because the host is constructed on it.
        server = AppHost.startServer();
        host = new AppHost(server);
    }

    @After
    public void stop() {
        // The host is closed before the server it depends on is stopped.
        host.close();
        server.stop();
    }

    /** Job 1: home and cross-zone cards on their own tabs, each row as its card type wants. */
    @Test
    public void walletShowsHomeAndCrossZoneTabs() {
        // Marks the fleet's card setup as cross-zone before sign-in, so the wallet is built with a
        // second page and a visible tab strip.
        server.addCard("xcar").put("crossZone", true);
        // card-2 is corporate (type 1) and card-3 is the only cross-zone card, so the home page
        // gets card-1 and card-2 and the cross-zone page gets card-3.
        wallet(card("card-1", "4242", "visa", 0, true, false), card("card-2", "4444", "mastercard", 1, false, false),
                card("card-3", "0005", "amex", 0, false, true));

        assertEquals(View.VISIBLE, main.findViewById(R.id.pagerTabStrip).getVisibility());
        assertTrue(host.describe().contains("Personal\n  Affiliation"));
        ListView home = page(0);
        assertEquals(2, home.getCount());
        assertRow(home, 0, "Personal card", "XXXXXXXXXXXX4242", true, R.drawable.ic_visa);
        // A company card shows its holder and last digits, and can be neither edited nor selected.
        assertRow(home, 1, "Corporate card", "ANN LEE *4444", false, R.drawable.ic_master);
        assertTrue(home.getChildAt(1).isClickable());
        ListView cross = page(1);
        assertEquals(1, cross.getCount());
        assertRow(cross, 0, "Personal card", "XXXXXXXXXXXX0005", false, R.drawable.ic_amex);
        // Cards are added on the cross-zone page, or at home only when the fleet requires a card.
        assertEquals(View.GONE, addButton(0).getVisibility());
        assertEquals(View.VISIBLE, addButton(1).getVisibility());

        // The phone turns: the list is asked for again and each card still shows once.
        main.recreate();
        // Waits up to 10000 ms for a new activity to replace the old one with no dialog showing;
        // main must then be reassigned, because the old instance is gone.
        host.until(() -> host.top() != main && host.dialog() == null, 10000);
        main = (QUpMainActivity) host.top();
        host.settle(500);
        // The same counts as before the rotation (2 and 1) show that the repeated list request did
        // not duplicate rows.
        assertEquals(2, page(0).getCount());
        assertEquals(1, page(1).getCount());
        // A later list for another zone without cross-zone cards: one page, the new zone.
        server.addCard("xcar").put("crossZone", false);
        server.addCard("xcar").put("zoneId", "zone-2");
        // Sends getListCard over the app's own socket service, so the changed settings reach the
        // wallet without reopening it.
        host.service().callSocketAbstract(new SocketRequest(new JSONObject(), "getListCard"));
        // page(1) returns null once the cross-zone page fragment is gone.
        host.until(() -> page(1) == null, 5000);
        host.settle(500);
        assertEquals(2, page(0).getCount());
        page(0).performItemClick(page(0).getChildAt(0), 0, 0);
        Activity form = host.await(CardEditActivity.class, 5000);
        // The row tap opens the form with an addCard extra, a zone gateway whose zone id comes
        // from the latest list.
        assertEquals("zone-2", ((GatewayConfig.ZoneGateway) form.getIntent().getSerializableExtra("addCard")).getZoneId());
    }

    /** Job 2: the radio of a row makes that card the default, on the server too. */
    @Test
    public void setsDefaultCard() {
        // Both cards are home, non-corporate cards, so there is a single page and the tab strip is
        // expected to be gone.
        wallet(card("card-1", "4242", "visa", 0, true, false), card("card-2", "4444", "mastercard", 0, false, false));
        assertEquals(View.GONE, main.findViewById(R.id.pagerTabStrip).getVisibility());
        ListView home = page(0);

        home.getChildAt(1).findViewById(R.id.cbDefault).performClick();
        // Changing the default neither adds nor removes rows.
        assertEquals(2, home.getCount());
        host.until(() -> server.received("setCardDefault") != null, 5000);

        assertEquals("card-2", server.received("setCardDefault").get("cardId"));
        assertRow(home, 0, "Personal card", "XXXXXXXXXXXX4242", false, R.drawable.ic_visa);
        assertRow(home, 1, "Personal card", "XXXXXXXXXXXX4444", true, R.drawable.ic_master);
        // The default is checked in three places: the row radios, the server's stored card, and
        // the session's cached default card.
        assertEquals(true, serverCard("card-2").get("isDefault"));
        assertEquals("card-2", SessionManager.getInstance(host.app).getCreditCardDefault(false).getId());
    }

    /** Job 3: long-pressed cards are deleted together; the default passes to the first one left. */
    @Test
    public void deletesCardsAndPassesDefault() {
        wallet(card("card-1", "4242", "visa", 0, true, false), card("card-2", "4444", "mastercard", 0, false, false),
                card("card-3", "0005", "amex", 0, false, false));
        ListView home = page(0);
        // A card checked, then the delete mode closed without deleting: it is no longer chosen.
        home.setItemChecked(1, true);
        host.settle(300);
        main.findViewById(R.id.action_mode_close_button).performClick();
        host.settle(300);

        // Rows 0 and 2 are card-1 (the current default) and card-3, so card-2 is the only card
        // left and should inherit the default.
        home.setItemChecked(0, true);
        home.setItemChecked(2, true);
        host.settle(300);
        // clickText searches the whole window for a visible "Delete" text; assertTrue fails the
        // test if none is found.
        assertTrue(clickText(main.getWindow().getDecorView(), "Delete"));
        host.until(() -> server.received("setCardDefault") != null, 5000);

        // One entry per deleted card, in list order, each built from the seeded gateway and
        // tokens; crossToken is empty because neither card is cross-zone.
        assertEquals("[{gateway=Stripe, localToken=tok_card-1, crossToken=}, {gateway=Stripe, localToken=tok_card-3, crossToken=}]",
                String.valueOf(server.received("deleteListCreditToken").get("listCard")));
        assertEquals("card-2", server.received("setCardDefault").get("cardId"));
        assertEquals(1, home.getCount());
        assertRow(home, 0, "Personal card", "XXXXXXXXXXXX4444", true, R.drawable.ic_master);
        // Only card-2 remains in the server's list for this user.
        assertEquals(1, server.cards(userId()).size());
        assertEquals("card-2", SessionManager.getInstance(host.app).getCreditCardDefault(false).getId());
    }

    /**
     * Job 4: a new card, tokenized by the Stripe stand-in and checked by the bank's 3-D Secure page
     * in CardDialog, is saved and shows as the default. A multi-gateway fleet is told where the
     * passenger is and which zone the card is for.
     */
    @Test
    public void addsCardThroughStripe() {
        // requireCreditCardBooking makes the home add button visible for openAdd; with
        // multiGateway, the list request is expected to carry the passenger's position.
        server.fleetSettings("xcar").put("requireCreditCardBooking", true);
        server.fleetSettings("xcar").put("multiGateway", true);
        wallet();
        // The position is sent longitude first, then latitude.
        assertEquals("[" + AppHost.LNG + ", " + AppHost.LAT + "]", String.valueOf(server.received("getListCard").get("geo")));
        Activity form = openAdd();
        assertTrue(host.describe().contains("Add credit card"));

        // After only the first four digits, the logo already follows the prefix typed so far.
        host.type(form, R.id.edtCardNumber, "3782");
        assertEquals(R.drawable.ic_amex, logo(form));
        host.fillCard(form, "4000000000003220", "1230", "123");
        // The number is shown in groups of four.
        assertEquals("4000 0000 0000 3220", text(form, R.id.edtCardNumber));
        assertEquals(R.drawable.ic_visa, logo(form));
        // The UnionPay identity section stays hidden for a Visa number.
        assertEquals(View.GONE, form.findViewById(R.id.llForUnion).getVisibility());
        host.fillAddress(form);
        shadowOf(form).clickMenuItem(R.id.actionDone);
        // Tokenizing and the 3-D Secure dialog happen after the done action; the test waits up to
        // 5000 ms for the dialog's web view.
        host.until(() -> bankPage() != null, 5000);
        WebView page = bankPage();
        // The page loaded carries the card's last four digits in its query.
        assertEquals("http://127.0.0.1:3701/3ds?card=3220", shadowOf(page).getLastLoadedUrl());
        WebViewClient browser = shadowOf(page).getWebViewClient();
        // The shadow web view loads nothing, so the client's callbacks are called by hand: the
        // page finishes, then navigation starts to the return address, whose URL is expected back
        // as data3ds.
        browser.onPageFinished(page, "http://127.0.0.1:3701/3ds?card=3220");
        browser.onPageStarted(page, "https://dispatch.example/3ds/done?card=3220", null);
        host.await(QUpMainActivity.class, 10000);

        // The dialog is closed once the return navigation is seen.
        assertNull(bankPage());
        Map<String, Object> sent = server.received("createCreditToken");
        assertEquals("https://dispatch.example/3ds/done?card=3220", sent.get("data3ds"));
        assertEquals("4000000000003220", sent.get("cardNumber"));
        // The typed expiry 1230 is sent as month and four-digit year, 12/2030.
        assertEquals("12/2030", sent.get("expiredDate"));
        assertEquals("Ann Lee", sent.get("name"));
        assertEquals(false, sent.get("isCrossZone"));
        assertEquals("zone-1", sent.get("zoneId"));
        // The token is a JSON string whose id is tok_ plus 24 word characters and which includes
        // the last four digits 3220.
        assertTrue(String.valueOf(sent.get("token")).matches("\\{\"id\":\"tok_\\w{24}\".*\"last4\":\"3220\".*"));
        // The new card is the first and only card stored for the user, and its id must be the one
        // made the default.
        String id = String.valueOf(server.cards(userId()).get(0).get("id"));
        host.until(() -> server.received("setCardDefault") != null, 5000);
        assertEquals(id, server.received("setCardDefault").get("cardId"));
        assertRow(page(0), 0, "Personal card", "XXXXXXXXXXXX3220", true, R.drawable.ic_visa);
    }

    /**
     * Job 4's checks: wrong or missing fields are refused before anything is sent; the address is
     * asked only while the server wants it; a server error code shows its message.
     */
    @Test
    public void refusesWrongFieldsAndShowsServerErrors() {
        server.fleetSettings("xcar").put("requireCreditCardBooking", true);
        // An empty paymentMethods map is set; the test expects the server error toast at the end.
        server.fleetSettings("xcar").put("paymentMethods", new LinkedHashMap<>());
        wallet();
        Activity form = openAdd();

        // Nothing is filled in yet, so the holder name is refused first; each later fill fixes one
        // field to reach the next check.
        assertRefused(form, "Please enter the card holder name.");
        // This number differs from the valid 4242424242424242 only in its last digit, so it fails
        // the Luhn check.
        host.fillCard(form, "4242424242424241", "1230", "123");
        assertRefused(form, "The card number is not valid.");
        // An expiry of 0120 is in the past.
        host.fillCard(form, "4242424242424242", "0120", "123");
        assertRefused(form, "The expiry date is not valid.");
        // A two-digit security code is too short.
        host.fillCard(form, "4242424242424242", "1230", "12");
        assertRefused(form, "The security code is not valid.");
        host.fillCard(form, "4242424242424242", "1230", "123");
        assertRefused(form, "Please enter the billing address.");
        // None of the refused attempts reached the server.
        assertNull(server.received("createCreditToken"));

        // A server push with showZip false hides the address fields, and the same form then
        // submits without them.
        server.push(userId(), "zipCode", Collections.<String, Object>singletonMap("showZip", false));
        host.until(() -> form.findViewById(R.id.containZipCode).getVisibility() == View.GONE, 5000);
        shadowOf(form).clickMenuItem(R.id.actionDone);
        host.until(() -> server.received("createCreditToken") != null, 5000);
        host.settle(500);
        assertEquals("Card payments are not set up for this fleet.", ShadowToast.getTextOfLatestToast());
        // After the error toast, the form stays open instead of returning to the wallet.
        assertTrue(host.top() instanceof CardEditActivity);
    }

    /** Job 5: a tapped card opens filled in; the re-entered card replaces it. */
    @Test
    public void editsSavedCard() {
        wallet(card("card-1", "4242", "visa", 0, true, false));
        ListView home = page(0);
        // Tapping a saved card opens the form in edit mode, filled from that card.
        home.performItemClick(home.getChildAt(0), 0, 0);
        Activity form = host.await(CardEditActivity.class, 5000);

        assertTrue(host.describe().contains("Edit credit card"));
        assertEquals("ANN LEE", text(form, R.id.edtCardHolder));
        // The stored mask is shown in groups of four.
        assertEquals("XXXX XXXX XXXX 4242", text(form, R.id.edtCardNumber));
        // The stored expiry 12/2030 is shown as MM/YY.
        assertEquals("12/30", text(form, R.id.edtExpDate));
        // Saving without re-entering the number is refused, because the masked number does not
        // validate.
        assertRefused(form, "The card number is not valid.");
        // The phone turns: still the saved card's form.
        form.recreate();
        // form must be reassigned, because recreate replaces the activity instance.
        form = host.await(CardEditActivity.class, 5000);
        assertTrue(host.describe().contains("Edit credit card"));

        // An expiry of 0631 is later stored on the server as 06/2031.
        host.fillCard(form, "5555555555554444", "0631", "321");
        host.fillAddress(form);
        shadowOf(form).clickMenuItem(R.id.actionDone);
        host.await(QUpMainActivity.class, 10000);

        // An edit sends updateCreditToken with the saved card's localToken instead of creating a
        // token.
        assertNull(server.received("createCreditToken"));
        assertEquals("tok_card-1", server.received("updateCreditToken").get("localToken"));
        assertEquals("06/2031", serverCard("card-1").get("expiredDate"));
        // The list still has one row: the edited card replaced the old one.
        assertEquals(1, home.getCount());
        assertRow(home, 0, "Personal card", "XXXXXXXXXXXX4444", true, R.drawable.ic_master);
    }

    /**
     * Job 6: the scan button starts card.io's scanner; its result fills the number, which the
     * fleet's bin check finds to be UnionPay, so the form asks for the holder's ID.
     */
    @Test
    public void scanFillsNumberAndBinCheckFindsUnionPay() {
        server.fleetSettings("xcar").put("requireCreditCardBooking", true);
        wallet();
        Activity form = openAdd();
        host.click(form, R.id.btnScanCard);

        // host.otherApp holds the intent the form launched for the scanner.
        assertEquals(CardIOActivity.class.getName(), host.otherApp.getComponent().getClassName());
        // Both extras are read with a default of true, so false proves the scanner was asked for
        // the number only.
        assertFalse(host.otherApp.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true));
        assertFalse(host.otherApp.getBooleanExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true));
        // Builds a scan result that carries only a number, with month and year set to 0.
        Intent scanned = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("8171999927660000", 0, 0, null, null, null));
        host.answer(CardIOActivity.RESULT_CARD_INFO, scanned);
        // The bin check runs after the number is filled; the test waits up to 5000 ms for the
        // UnionPay section to appear.
        host.until(() -> form.findViewById(R.id.llForUnion).getVisibility() == View.VISIBLE, 5000);

        assertEquals("8171 9999 2766 0000", text(form, R.id.edtCardNumber));
        assertEquals(R.drawable.ic_union, logo(form));
        host.type(form, R.id.edtCardHolder, "ANN LEE");
        host.type(form, R.id.edtExpDate, "1230");
        host.type(form, R.id.edtCVV, "123");
        host.fillAddress(form);
        assertRefused(form, "Please enter the ID number for this UnionPay card.");
        ((Spinner) form.findViewById(R.id.spnCreditType)).setSelection(1);
        host.type(form, R.id.edtCreditCode, "E1234567");
        shadowOf(form).clickMenuItem(R.id.actionDone);
        host.await(QUpMainActivity.class, 10000);

        Map<String, Object> sent = server.received("createCreditToken");
        assertEquals("8171999927660000", sent.get("cardNumber"));
        assertEquals("E1234567", sent.get("creditCode"));
        assertEquals(form.getString(R.string.passport), sent.get("creditType"));
        // A UnionPay card's row is labelled "UnionPay" instead of "Personal card".
        assertRow(page(0), 0, "UnionPay", "XXXXXXXXXXXX0000", true, R.drawable.ic_union);
    }

    // ---- helpers

    /** Signs in, gives the passenger these cards on the server and opens the wallet from the drawer. */
    @SafeVarargs
    private final void wallet(Map<String, Object>... cards) {
        // Seeding must follow sign-in, because the server's card list is keyed by the signed-in
        // user's id.
        main = host.signIn("4155550111");
        // The maps go into the server's list for this user, so the wallet opened next reads them.
        Collections.addAll(server.cards(userId()), cards);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer item 2 opens the wallet.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        // Waits up to 10000 ms until the home page's list view exists, then lets the list fill.
        host.until(() -> page(0) != null, 10000);
        host.settle(500);
    }

    /**
     * Uses the home page's add button, which is visible only when the fleet requires a card, so
     * callers set requireCreditCardBooking first.
     */
    private Activity openAdd() {
        addButton(0).performClick();
        return host.await(CardEditActivity.class, 5000);
    }

    /** The web view of CardDialog while it shows. */
    private static WebView bankPage() {
        // Returns the web view of the first showing dialog that contains wvCardDialog, or null;
        // both callers use the null result as the signal that no such dialog is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.wvCardDialog) != null) {
                return dialog.findViewById(R.id.wvCardDialog);
            }
        }
        return null;
    }

    private String userId() {
        return SessionManager.getInstance(host.app).getUserId();
    }

    /**
     * Returns null if no stored card has this id, so callers that chain get() on it would throw.
     */
    private Map<String, Object> serverCard(String id) {
        for (Map<String, Object> card : server.cards(userId())) {
            if (id.equals(card.get("id"))) {
                return card;
            }
        }
        return null;
    }

    /** The wallet's page at this position: home cards at 0, cross-zone cards at 1. */
    private Fragment pageFragment(int position) {
        Fragment manager = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : manager.getChildFragmentManager().getFragments()) {
            // A page matches position 1 when its crossZone argument is true; any other position
            // matches a home page.
            if (page.getArguments().getBoolean("crossZone") == (position == 1)) {
                return page;
            }
        }
        return null;
    }

    private ListView page(int position) {
        Fragment page = pageFragment(position);
        // Null when the page is missing or its view is not yet created, which lets wait conditions
        // poll it.
        return page == null || page.getView() == null ? null : page.getView().findViewById(R.id.lvCard);
    }

    private View addButton(int position) {
        // Throws if no page matches, so it is called only while the wallet shows that page.
        return pageFragment(position).getView().findViewById(R.id.btn_add_personal_card);
    }

    private void assertRefused(Activity form, String message) {
        shadowOf(form).clickMenuItem(R.id.actionDone);
        host.settle(300);
        // Compares the latest toast, so a missing new toast would be checked against an earlier
        // one.
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private void assertRow(ListView list, int position, String label, String number, boolean isDefault, int logo) {
        // Settles first, so pending adapter updates reach the row views.
        host.settle(300);
        View row = list.getChildAt(position);
        assertEquals(label, ((TextView) row.findViewById(R.id.tvCardHolder)).getText().toString());
        assertEquals(number, ((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString());
        assertEquals(isDefault, ((RadioButton) row.findViewById(R.id.cbDefault)).isChecked());
        // The logo is identified by the drawable resource it was created from.
        assertEquals(logo, shadowOf(((ImageView) row.findViewById(R.id.imCardImage)).getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static int logo(Activity form) {
        // Index 2 of the compound drawables is the end-side one; the method returns 0 when no logo
        // is shown.
        Drawable end = ((TextView) form.findViewById(R.id.edtCardNumber)).getCompoundDrawables()[2];
        return end == null ? 0 : shadowOf(end).getCreatedFromResId();
    }

    private boolean clickText(View view, String text) {
        // Only a shown TextView whose text matches exactly is clicked.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            host.settle(300);
            return true;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first and stops at the first match, so only one view is ever clicked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * type is the corporate flag (0 or 1); the holder and the expiry 12/2030 are the same for
     * every card.
     */
    private static Map<String, Object> card(String id, String last4, String type, int corporate, boolean isDefault, boolean crossZone) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("id", id);
        card.put("localToken", "tok_" + id);
        // A crossToken is set only for cross-zone cards; home cards keep it empty, as the delete
        // request expects.
        card.put("crossToken", crossZone ? "cross_" + id : "");
        card.put("cardHolder", "ANN LEE");
        card.put("cardMask", "XXXXXXXXXXXX" + last4);
        card.put("expiredDate", "12/2030");
        card.put("cardType", type);
        card.put("type", corporate);
        card.put("isDefault", isDefault);
        card.put("crossZone", crossZone);
        return card;
    }
}
