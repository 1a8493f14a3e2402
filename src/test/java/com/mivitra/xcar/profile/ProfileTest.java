/*
 * Drives the passenger app end to end under Robolectric against a local DispatchServer, covering
 * the profile screen: completing it at first sign-in, editing every field with a cropped gallery
 * avatar, saving and removing home and frequent places, linking and removing a company, and
 * switching provider fleet. Each test starts a server and an AppHost bound to it in start and
 * closes both in stop. The tests act through AppHost (launch, click, type, await, until, settle,
 * dialog). They check both what the screens show and the latest request body the server recorded
 * under a name through received. Private helpers open the profile from the drawer, pick dialog and
 * list rows, choose or remove places, and build a PNG for the avatar.
 */
package com.mivitra.xcar.profile;

import static com.mivitra.xcar.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.profile.AddCorporateActivity;
import com.mivitra.taxi.client.feature.profile.CorporateDetailActivity;
import com.mivitra.taxi.client.feature.profile.CropActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import unnamed.Fleet;
import unnamed.SearchLocationAdapter;
import unnamed.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile (issue 14): view it, edit it with an avatar, keep the home and frequent places, link
 * and leave a company, and switch to another provider fleet, from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Created before each test and stopped after it; the host drives the app against this server.
     */
    private DispatchServer server;
    private AppHost host;

    @Before
    public void start() {
        // The server starts first because AppHost takes it in its constructor.
        server = AppHost.startServer();
        host = new AppHost(server);
    }

    @After
    public void stop() {
        // The host closes first, while the server it talks to is still running.
        host.close();
        server.stop();
    }

    /**
     * Runs the first-run path from the splash screen: skip the intro, enter fleet code xcar, and
     * sign in by phone with the verification code read back from the server. It then completes the
     * profile the app asks for, skips the referral offer and checks what the profile page shows.
     */
    @Test
    public void firstSignInCompletesTheProfileThenItShows() {
        host.launch(SplashActivity.class, null);
        host.click(host.await(IntroActivity.class, 15000), R.id.btnSkipIntro);
        Activity fleet = host.await(FleetCodeActivity.class, 15000);
        host.type(fleet, R.id.edtFleetCode, "xcar");
        host.click(fleet, R.id.btnContinueFleet);
        Activity signIn = host.await(SignInActivity.class, 10000);
        host.type(signIn, R.id.phone, "4155550111");
        host.click(signIn, R.id.llCheckbox);
        host.click(signIn, R.id.btn_send);
        String[] code = new String[1];
        // Polls the server until it has issued a code for this country and number; the one-element
        // array carries the value out of the lambda.
        host.until(() -> (code[0] = server.getSignInCode("US", "4155550111")) != null, 10000);
        // Typing the code is all it takes; no button is clicked before the profile editor is
        // awaited.
        host.type(signIn, R.id.edtVerifyCode, code[0]);
        ProfileEditActivity edit = host.await(ProfileEditActivity.class, 15000);
        // host.describe() is also the failure message, so a failed check shows what was on screen.
        assertTrue(host.describe(), host.describe().contains("Please complete your profile"));
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // A new profile starts with a default tip of 0%.
        assertEquals("0%", text(edit, R.id.tvTipDefault));

        host.type(edit, R.id.tvLastName, "Lee");
        // Saving with a last name but no first name stops at a toast, and no editProfile request
        // reaches the server.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.null_first_name), ShadowToast.getTextOfLatestToast());
        assertNull(server.received("editProfile"));
        host.type(edit, R.id.tvFirstName, "Ann");
        host.type(edit, R.id.tvEmailProfile, "ann@example.com");
        // Typed as 150%; the assertions below expect 100 to be sent and 100% to be shown on the
        // profile.
        host.type(edit, R.id.tvTipDefault, "150%");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        // The save is answered asynchronously, so the test polls for the success text in the
        // dialog.
        host.until(() -> host.describe().contains(edit.getString(R.string.change_profile_ok)), 10000);
        assertEquals(100L, server.received("editProfile").get("tips"));
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // From the first sign-in the referral offer follows, with a way to skip it.
        ReferralActivity referral = host.await(ReferralActivity.class, 10000);
        assertEquals(View.VISIBLE, referral.findViewById(R.id.tvSkip).getVisibility());
        host.click(referral, R.id.tvSkip);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);

        // openProfile is applied to the main screen reached once the referral dialog is confirmed.
        QUpMainActivity main = openProfile(host.await(QUpMainActivity.class, 10000));
        assertEquals("Ann Lee", text(main, R.id.tvFullName));
        assertEquals("4155550111", text(main, R.id.tvPhoneProfile));
        assertEquals("ann@example.com", text(main, R.id.tvEmailProfile));
        assertEquals("100%", text(main, R.id.tvTipDefault));
        // No avatar load is running and the company section shows; the provider row stays hidden
        // here, while switchProviderFleet enables syncProfile before it uses that row.
        assertEquals(View.GONE, main.findViewById(R.id.progressAvatar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llCorporateInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llProvider).getVisibility());
    }

    /**
     * Edits every profile field, refusing an invalid email first, and sets an avatar from the
     * gallery through a permission request and the crop screen. It then checks the editProfile
     * body and the refreshed profile page, and shows that an editor launched with no extras
     * finishes with RESULT_OK after a save.
     */
    @Test
    public void editProfileWithAvatar() {
        QUpMainActivity main = openProfile(host.signIn("4155550112"));
        // Kept to show later that the avatar drawable was replaced rather than reused.
        Drawable before = ((ImageView) main.findViewById(R.id.imAvatarProfile)).getDrawable();
        shadowOf(main).clickMenuItem(R.id.actionEdit);
        ProfileEditActivity edit = host.await(ProfileEditActivity.class, 5000);
        assertEquals("Ann", text(edit, R.id.tvFirstName));
        assertEquals("0%", text(edit, R.id.tvTipDefault));

        // A domain with no dot is refused with the invalid-email toast.
        host.type(edit, R.id.tvEmailProfile, "ann@example");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        assertEquals(edit.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
        host.type(edit, R.id.tvEmailProfile, "ann.lee@example.com");
        host.type(edit, R.id.tvLastName, "Lee-Park");
        host.click(edit, R.id.tvGenderProfile);
        // Row 1 of the gender list; the profile later reads Female and the request carries
        // gender=1.
        pickItem(1);
        host.click(edit, R.id.tvDOBProfileEdit);
        ((DatePicker) host.dialog().findViewById(R.id.datePicker)).updateDate(1990, 2, 7);
        // DatePicker counts months from zero, so month 2 is March and the saved date reads Mar 07,
        // 1990.
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.type(edit, R.id.tvStreetProfile, "1 Market St");
        host.type(edit, R.id.tvCityProfile, "San Francisco");
        host.type(edit, R.id.tvStateProfile, "CA");
        host.type(edit, R.id.tvZipcodeProfile, "94105");
        host.click(edit, R.id.tvCountryProfile);
        ListView countries = edit.findViewById(R.id.listCountryView);
        // The country list fills asynchronously; the wait lets the click below land on a loaded
        // row.
        host.until(() -> countries.getCount() > 200, 5000);
        countries.performItemClick(null, 232, 232);
        host.type(edit, R.id.tvTipDefault, "15%");

        // The avatar: the gallery, once storage may be used, then the crop screen.
        host.click(edit, R.id.imAvatarProfile);
        // Row 1 of the avatar chooser asks for a permission; it is granted on the shadow
        // application and the grant is then handed to the activity directly.
        pickItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(edit).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        edit.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        host.settle(300);
        // The app has started a chooser intent, which host.otherApp records.
        assertEquals(Intent.ACTION_CHOOSER, host.otherApp.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] png = png(120, 80);
        // The shadow content resolver serves the picked URI as a 120 by 80 red PNG.
        shadowOf(host.app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
        // host.answer returns the picked URI as the activity result, which leads to the crop
        // screen.
        host.answer(Activity.RESULT_OK, new Intent().setData(picked));
        CropActivity crop = host.await(CropActivity.class, 5000);
        shadowOf(crop).clickMenuItem(R.id.actionDone);
        host.await(ProfileEditActivity.class, 5000);
        // The cropped image is expected as the first file in the external cache directory, 70
        // pixels high.
        File[] cropped = host.app.getExternalCacheDir().listFiles();
        assertEquals(70, BitmapFactory.decodeFile(cropped[0].getPath()).getHeight());

        shadowOf(edit).clickMenuItem(R.id.actionSave);
        host.await(QUpMainActivity.class, 10000);
        Map<String, Object> sent = server.received("editProfile");
        assertEquals("ann.lee@example.com", sent.get("email"));
        // 15% is sent as the number 15.
        assertEquals(15L, sent.get("tips"));
        // The nested profile map is compared by its toString, so both key order and the formatted
        // date string matter.
        assertEquals("{gender=1, dob=Mar 07, 1990, address={street=1 Market St, city=San Francisco, state=CA, zipcode=94105, "
                + "country=United States}}", sent.get("profile").toString());
        // The avatar is sent as MIME Base64 in dataObjEncode; decoding it into a bitmap shows it
        // is a readable image.
        byte[] avatar = Base64.getMimeDecoder().decode((String) sent.get("dataObjEncode"));
        assertNotNull(BitmapFactory.decodeByteArray(avatar, 0, avatar.length));

        // Back on the profile: the server's answer, and the avatar it now serves.
        assertEquals(edit.getString(R.string.change_profile_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Ann Lee-Park", text(main, R.id.tvFullName));
        assertEquals("Female", text(main, R.id.tvGenderProfile));
        assertEquals("Mar 07, 1990", text(main, R.id.tvDOBProfile));
        assertEquals("94105", text(main, R.id.tvZipCodeProfile));
        assertEquals("United States", text(main, R.id.tvCountryProfile));
        assertEquals("15%", text(main, R.id.tvTipDefault));
        ImageView shown = main.findViewById(R.id.imAvatarProfile);
        // The avatar reloads after the save; the progress view going GONE marks that the load has
        // ended.
        host.until(() -> main.findViewById(R.id.progressAvatar).getVisibility() == View.GONE, 5000);
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        assertNotSame(before, shown.getDrawable());

        // Opened without a "from" extra, a saved profile returns its result.
        ProfileEditActivity plain = host.launch(ProfileEditActivity.class, null);
        // With null extras the editor is outside the first sign-in path; the assertions below
        // expect a valid save to finish it with RESULT_OK.
        host.type(plain, R.id.tvFirstName, "Ann");
        host.type(plain, R.id.tvLastName, "Lee");
        host.type(plain, R.id.tvEmailProfile, "ann@example.com");
        shadowOf(plain).clickMenuItem(R.id.actionSave);
        assertTrue(host.until(plain::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(plain).getResultCode());
    }

    /**
     * Sets the home place, then the frequent place, then a new home place by search, checking the
     * editProfileAddressPax body after each; then it removes both.
     */
    @Test
    public void saveChangeAndRemoveHomeAndFrequentPlaces() {
        QUpMainActivity main = openProfile(host.signIn("4155550113"));
        choosePlace(main, R.id.llAddressHome, "ferry");
        // Type 0 is sent for the home row and 1 for the frequent row, with geo as longitude then
        // latitude.
        assertPlaceSent(0, false, -122.3937, 37.7955);
        assertEquals("Ferry Building, 1 Ferry Building, San Francisco", text(main, R.id.tvHomeAddressProfile));
        choosePlace(main, R.id.llAddressFrequent, "union square");
        assertPlaceSent(1, false, -122.4075, 37.788);
        assertEquals("Union Square, 333 Post St, San Francisco", text(main, R.id.tvFrequentAddressProfile));
        choosePlace(main, R.id.llAddressHome, "coit");
        assertPlaceSent(0, false, -122.4058, 37.8024);
        assertEquals("Coit Tower, 1 Telegraph Hill Blvd, San Francisco", text(main, R.id.tvHomeAddressProfile));
        // The home edit icon shows once a home place is set.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imvEditHomeAddress).getVisibility());

        // Removing sends the place as it was saved.
        removePlace(main, R.id.llAddressFrequent);
        assertPlaceSent(1, true, -122.4075, 37.788);
        assertEquals("", text(main, R.id.tvFrequentAddressProfile));
        assertEquals(View.GONE, main.findViewById(R.id.imvEditFrequentAddress).getVisibility());
        removePlace(main, R.id.llAddressHome);
        assertPlaceSent(0, true, -122.4058, 37.8024);
        assertEquals("", text(main, R.id.tvHomeAddressProfile));
        assertEquals(View.GONE, main.findViewById(R.id.imvEditHomeAddress).getVisibility());
    }

    /**
     * Links a company by phone number: first with a number the server rejects, then with a known
     * one, followed by the traveler details. It then removes the link, first while the server
     * fails the call and then with the call answered normally.
     */
    @Test
    public void linkACompanyThenLeaveIt() {
        QUpMainActivity main = openProfile(host.signIn("4155550114"));
        host.click(main, R.id.tvCompany);
        AddCorporateActivity add = host.await(AddCorporateActivity.class, 5000);
        host.type(add, R.id.edtCompanyId, "4155559999");
        // An unknown company number gives the error toast and leaves the phone entry shown.
        host.click(add, R.id.btn_next);
        host.until(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(add.getString(R.string.error_add_corporate), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, add.findViewById(R.id.llAddPhone).getVisibility());

        host.type(add, R.id.edtCompanyId, "4155550100");
        host.click(add, R.id.btn_next);
        // A known number reveals the corporate details form.
        host.until(() -> add.findViewById(R.id.llCorporateInfo).getVisibility() == View.VISIBLE, 5000);
        host.type(add, R.id.edtJobTitle, "Engineer");
        host.type(add, R.id.edtEmail, "boss@acme.example");
        host.type(add, R.id.edtCorpID, "E-42");
        shadowOf(add).clickMenuItem(R.id.actionSave);
        // The save is answered with a dialog whose text mentions review.
        host.until(() -> host.dialog() != null && host.describe().contains("will review"), 5000);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(QUpMainActivity.class, 5000);
        // The company name arrives after the main screen returns, so it is polled for.
        host.until(() -> text(main, R.id.tvCompany).length() > 0, 5000);
        assertEquals("Acme Corp", text(main, R.id.tvCompany));

        host.click(main, R.id.tvCompany);
        CorporateDetailActivity detail = host.await(CorporateDetailActivity.class, 5000);
        host.until(() -> text(detail, R.id.tvJobTitle).length() > 0, 5000);
        // A new link shows the status In review.
        assertEquals("In review", text(detail, R.id.tvStatus));
        assertEquals("Engineer", text(detail, R.id.tvJobTitle));
        assertEquals("E-42", text(detail, R.id.tvCorpID));
        // The server fails the removal: the company stays linked.
        server.failHttp("api/traveler/remove", "");
        host.click(detail, R.id.btn_remove);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.settle(1000);
        // With the failure set, the detail screen stays on top and the session keeps its corporate
        // id.
        assertSame(detail, host.top());
        assertNotNull(SessionManager.getInstance(detail).getCorporateId());
        // Passing null ends the forced failure, so the second removal goes through.
        server.failHttp("api/traveler/remove", null);
        host.click(detail, R.id.btn_remove);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        host.await(QUpMainActivity.class, 5000);
        assertEquals("", text(main, R.id.tvCompany));
        host.click(main, R.id.tvCompany);
        // With no company linked, the row opens the add screen again.
        host.await(AddCorporateActivity.class, 5000);
    }

    /**
     * Enables syncProfile on xcar, adds ycar and twelve more fleets, then switches fleet from the
     * profile's provider dialog three times. The first switch fails because ycar has gone
     * inactive, the second succeeds, and the third, back to xcar, meets this passenger's inactive
     * account after a register answer that forces a retry.
     */
    @Test
    public void switchProviderFleet() {
        server.setFleetSetting("xcar", "syncProfile", Collections.singletonMap("enable", true));
        // The test later changes this map's active entry, first to make the switch to ycar fail
        // and then to let it succeed.
        Map<String, Object> ycar = server.addFleet("ycar", "YCar");
        // Twelve extra fleets make the list longer than the dialog shows, which the scroll check
        // needs.
        for (int i = 0; i < 12; i++) {
            server.addFleet("zcar" + i, "ZCar " + i);
        }
        QUpMainActivity main = openProfile(host.signIn("4155550115"));
        assertEquals("XCar", text(main, R.id.tvProvider));

        // More fleets than the dialog shows, scrolled: the tapped row alone is checked.
        AlertDialog dialog = pickProvider(main, "XCar");
        ListView list = dialog.findViewById(R.id.lvProviders);
        list.setSelection(6);
        host.settle(100);
        // Confirms that rows are off screen, so child index and adapter position differ after the
        // scroll.
        assertTrue(list.getChildCount() < list.getCount());
        // Clicks the second visible row, passing its adapter position as first visible position
        // plus one.
        list.performItemClick(list.getChildAt(1), list.getFirstVisiblePosition() + 1, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A checked row carries a right compound drawable, index 2 of getCompoundDrawables;
            // only child 1 may have one.
            assertEquals(i == 1, ((TextView) list.getChildAt(i)).getCompoundDrawables()[2] != null);
        }

        // Only another fleet can be confirmed; it stopped taking passengers meanwhile: the switch fails.
        pickProvider(dialog, "XCar");
        // Picking the current fleet leaves the positive button disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        pickProvider(dialog, "YCar");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // ycar goes inactive after being picked, and the switch ends with the sync_failed toast.
        ycar.put("active", false);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitToast(R.string.sync_failed);
        // The switchProvider body names both the target fleet and the fleet being left.
        assertEquals("ycar", server.received("switchProvider").get("fleetId"));
        assertEquals("xcar", server.received("switchProvider").get("switchFrom"));

        // Switched: registered with the new fleet, back on the main screen, the profile shows it.
        ycar.put("active", true);
        // pickProvider on the main screen returns the dialog it opened, so the call chains to pick
        // the target fleet.
        pickProvider(pickProvider(main, "XCar"), "YCar");
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitToast(R.string.sync_ok);
        // A successful switch registers the passenger with the new fleet.
        assertEquals("ycar", server.received("register").get("fleetId"));
        openProfile(host.await(QUpMainActivity.class, 5000));
        assertEquals("YCar", text(main, R.id.tvProvider));

        // Back to a fleet where this passenger's account is inactive; register gets no answer at
        // first, and Try again sends it once more.
        server.fleet("xcar").put("inactivePassengers",
                Collections.singletonList(SessionManager.getInstance(main).getUser().getUserId()));
        // The next register answer carries returnCode -1, which the app shows as a connection
        // error dialog.
        server.answerRegister(Collections.singletonMap("returnCode", -1));
        pickProvider(pickProvider(main, "YCar"), "XCar");
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(host.until(() -> host.describe().contains(host.app.getString(R.string.error_connection)), 10000));
        // The positive button sends register again; this time it reaches xcar and reports the
        // inactive account.
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        awaitToast(R.string.error_account_inactive);
        assertEquals("xcar", server.received("register").get("fleetId"));
    }

    /** Opens the provider list from the profile and picks a fleet; returns the list's dialog. */
    private AlertDialog pickProvider(QUpMainActivity main, String name) {
        host.click(main, R.id.llProvider);
        // Waits until the dialog on screen is the one holding the provider list.
        host.until(() -> host.dialog() != null && host.dialog().findViewById(R.id.lvProviders) != null, 5000);
        return pickProvider((AlertDialog) host.dialog(), name);
    }

    /**
     * Clicks every row whose fleet name matches, passing the child view at the same index, then
     * settles so the dialog can update its check mark and buttons. Returns the same dialog for
     * chaining.
     */
    private AlertDialog pickProvider(AlertDialog dialog, String name) {
        ListView list = dialog.findViewById(R.id.lvProviders);
        for (int i = 0; i < list.getCount(); i++) {
            if (((Fleet) list.getItemAtPosition(i)).getName().equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        host.settle(100);
        return dialog;
    }

    /**
     * Polls up to ten seconds for the latest toast to equal the given string resource; the
     * expected text doubles as the failure message.
     */
    private void awaitToast(int text) {
        String expected = host.app.getString(text);
        assertTrue(expected, host.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /**
     * Finds the drawer row whose menu id is 0 through MenuAdapter, clicks it and waits a second;
     * returns the same activity so calls can be chained.
     */
    private QUpMainActivity openProfile(QUpMainActivity main) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(0);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        host.settle(1000);
        return main;
    }

    /**
     * Opens the search screen from a profile row and types a query. It waits for the shown
     * lvLocation once its adapter is no longer a SearchLocationAdapter and it has rows, clicks the
     * first row and waits for the main screen.
     */
    private void choosePlace(QUpMainActivity main, int row, String search) {
        host.click(main, row);
        SearchLocationActivity places = host.await(SearchLocationActivity.class, 5000);
        host.type(places, R.id.edtSearch, search);
        ListView[] found = new ListView[1];
        host.until(() -> (found[0] = (ListView) shown(places, R.id.lvLocation)) != null
                && !(found[0].getAdapter() instanceof SearchLocationAdapter) && found[0].getCount() > 0, 8000);
        found[0].performItemClick(null, 0, 0);
        host.await(QUpMainActivity.class, 8000);
    }

    /**
     * Opens the place's search screen, taps its remove button and waits for the main screen.
     */
    private void removePlace(QUpMainActivity main, int row) {
        host.click(main, row);
        SearchLocationActivity places = host.await(SearchLocationActivity.class, 5000);
        shown(places, R.id.btn_remove_address).performClick();
        host.await(QUpMainActivity.class, 8000);
    }

    /**
     * Checks the latest editProfileAddressPax body: place type, delete flag, and geo as a list of
     * longitude then latitude, both doubles.
     */
    private void assertPlaceSent(int type, boolean delete, double lng, double lat) {
        Map<String, Object> sent = server.received("editProfileAddressPax");
        assertEquals(type, ((Number) sent.get("type")).intValue());
        assertEquals(delete, sent.get("isDelete"));
        assertEquals(Arrays.asList(lng, lat), sent.get("geo"));
    }

    /**
     * Casts to TextView, so an id of another view type throws ClassCastException.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a row of the current AlertDialog's list and gives the app 300 ms to react.
     */
    private void pickItem(int position) {
        ((AlertDialog) host.dialog()).getListView().performItemClick(null, position, position);
        host.settle(300);
    }

    /**
     * Encodes a solid red ARGB_8888 bitmap of the given size as PNG; the quality argument has no
     * effect for lossless PNG.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
