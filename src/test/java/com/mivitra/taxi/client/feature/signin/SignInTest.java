/*
 * Drives the fleet code screen, the phone sign-in and the terms and privacy pages through AppHost,
 * against a DispatchServer started fresh for each test. setUp launches the splash and skips the
 * intro, so every test begins on the fleet code screen. tearDown ends the app before it stops the
 * server. The tests switch the server's fleet on and off and read the sign-in code it issued,
 * checking the toasts, the screens and what the device database keeps across host.restart().
 */
package com.mivitra.taxi.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.client.feature.about.TermOfUseActivity;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.Country;
import unnamed.DeviceDbHelper;

/**
 * The fleet code, the sign-in by phone and the terms and privacy pages it opens, from a fresh
 * install.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private DispatchServer server;
    private AppHost host;

    @Before
    public void setUp() {
        // The server starts before the host is built, because AppHost keeps it to read sign-in
        // codes.
        server = AppHost.startServer();
        host = new AppHost(server);
        host.launch(SplashActivity.class, null);
        // The splash may take up to 15 s to reach the intro.
        host.click(host.await(IntroActivity.class, 15000), R.id.btnSkipIntro);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /**
     * Polls for up to 5 s while the main looper runs; only the latest toast is compared, so a
     * later toast hides an earlier match.
     */
    private void toast(int text) {
        assertTrue(host.until(() -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Enters "xcar", the one fleet the server lists, and returns the sign-in screen once it is in
     * front.
     */
    private SignInActivity fleetCode() {
        FleetCodeActivity fleet = host.await(FleetCodeActivity.class, 5000);
        host.type(fleet, R.id.edtFleetCode, "xcar");
        host.click(fleet, R.id.btnContinueFleet);
        return host.await(SignInActivity.class, 10000);
    }

    @Test
    public void fleetCodeIsCheckedByTheServer() {
        FleetCodeActivity fleet = host.await(FleetCodeActivity.class, 5000);
        // Waits until the fleet list loaded from the server holds exactly "xcar".
        assertTrue(host.until(() -> fleet.fleets.size() == 1 && "xcar".equals(fleet.fleets.get(0).getFleetId()), 5000));
        // The code field is still empty here.
        host.click(fleet, R.id.btnContinueFleet);
        toast(R.string.input_fleet_code_error);
        host.type(fleet, R.id.edtFleetCode, "nocab");
        host.click(fleet, R.id.btnContinueFleet);
        toast(R.string.error_input_fleet_code_invalid);
        server.setFleetActive("xcar", false);
        host.type(fleet, R.id.edtFleetCode, "xcar");
        host.click(fleet, R.id.btnContinueFleet);
        toast(R.string.fleet_inactive);
        // An inactive fleet leaves the user on the fleet code screen.
        assertTrue(host.top() instanceof FleetCodeActivity);
        server.setFleetActive("xcar", true);
        host.click(fleet, R.id.btnContinueFleet);
        host.await(SignInActivity.class, 10000);
        assertEquals("xcar", DeviceDbHelper.getInstance(host.app).getFleetId());
        // With a fleet stored, the next launch opens sign-in.
        host.restart();
        host.await(SignInActivity.class, 15000);
    }

    @Test
    public void fleetCodeIsKeptWhenTheServerDoesNotAnswer() {
        FleetCodeActivity fleet = host.await(FleetCodeActivity.class, 5000);
        // Stopping the server first shows that a code is accepted and stored without an answer.
        server.stop();
        host.type(fleet, R.id.edtFleetCode, "xcar");
        host.click(fleet, R.id.btnContinueFleet);
        host.await(SignInActivity.class, 10000);
        assertEquals("xcar", DeviceDbHelper.getInstance(host.app).getFleetId());
    }

    @Test
    public void signInByPhone() {
        SignInActivity signIn = fleetCode();
        host.click(signIn, R.id.btn_send);
        toast(R.string.signin_phone_required);

        host.click(signIn, R.id.tvCountryCode);
        ListView countries = signIn.findViewById(R.id.listCountryView);
        assertEquals(View.VISIBLE, countries.getVisibility());
        int gb = 0;
        // Linear search for the GB row; it throws past the end of the list if GB is absent.
        while (!"GB".equals(((Country) countries.getItemAtPosition(gb)).getCountryISO())) {
            gb++;
        }
        // Picking the row sets the dial prefix to +44 and hides the list.
        countries.performItemClick(null, gb, gb);
        assertEquals("+44", ((TextView) signIn.findViewById(R.id.tvCountryCode)).getText().toString());
        assertEquals(View.GONE, countries.getVisibility());

        host.type(signIn, R.id.phone, "7700900123");
        host.click(signIn, R.id.btn_send);
        toast(R.string.signin_terms_required);
        // Ticks the terms box; sending without it gives signin_terms_required.
        host.click(signIn, R.id.llCheckbox);
        server.setFleetActive("xcar", false);
        host.click(signIn, R.id.btn_send);
        // The text comes from the server's answer, not from a string resource.
        assertTrue(host.until(() -> "The fleet is inactive".equals(ShadowToast.getTextOfLatestToast()), 5000));
        server.setFleetActive("xcar", true);
        host.click(signIn, R.id.btn_send);
        // A one-cell array lets the lambda hand back the code the server issued.
        String[] code = new String[1];
        assertTrue(host.until(() -> (code[0] = server.getSignInCode("GB", "7700900123")) != null, 10000));
        assertTrue(host.until(() -> signIn.findViewById(R.id.edtVerifyCode).getVisibility() == View.VISIBLE, 5000));
        // Always a wrong code: if the real one is "0000", "1111" is sent; otherwise "0000".
        host.type(signIn, R.id.edtVerifyCode, code[0].equals("0000") ? "1111" : "0000");
        // Typing alone triggers the check, with no button press.
        toast(R.string.sms_code_wrong);
        host.type(signIn, R.id.edtVerifyCode, code[0]);
        host.await(ProfileEditActivity.class, 15000);
        // The profile is still to complete at the next launch.
        host.restart();
        ProfileEditActivity profile = host.await(ProfileEditActivity.class, 15000);
        // After the restart, the profile screen reopens as coming from sign-in.
        assertEquals("FROM_SIGNIN", profile.getIntent().getStringExtra("from"));
    }

    @Test
    public void termsAndPrivacyOpenFromSignIn() {
        SignInActivity signIn = fleetCode();
        host.click(signIn, R.id.tvTermOfUseSignup);
        TermOfUseActivity terms = host.await(TermOfUseActivity.class, 5000);
        // The page shown is the URL held in the link_term resource.
        assertEquals(host.app.getString(R.string.link_term), shadowOf((WebView) terms.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        // Back finishes the terms screen, and AppHost resumes sign-in below it.
        host.back();
        host.click(host.await(SignInActivity.class, 5000), R.id.tvPrivacy);
        TermOfUseActivity privacy = host.await(TermOfUseActivity.class, 5000);
        assertEquals(host.app.getString(R.string.link_privacy), shadowOf((WebView) privacy.findViewById(R.id.wvTermOfUse)).getLastLoadedUrl());
        // The same activity serves privacy, with its own title.
        assertEquals(host.app.getString(R.string.privacy), privacy.getTitle().toString());
    }
}
