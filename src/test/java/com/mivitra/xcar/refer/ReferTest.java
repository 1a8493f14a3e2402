/*
 * Covers referrals: the refer-friends page from drawer entry 5 with its share intent, and the code
 * screen reached after the first sign-in, with the code typed or scanned. It also covers the
 * server's error replies, skip, the fleet ending its programme while the screen is open, and a
 * reward with no values. Fleet settings are changed by editing the nested maps returned by
 * server.fleetSettings. image() draws a QR picture with ZXing, and pick() feeds it to the scanner
 * by writing it to a temp file and handing its URI back as the gallery result.
 */
package com.mivitra.xcar.refer;

import static com.mivitra.xcar.refer.Screens.drawer;
import static com.mivitra.xcar.refer.Screens.outside;
import static com.mivitra.xcar.refer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.taxi.client.feature.referral.ScanQRCodeActivity;
import com.mivitra.taxi.server.DispatchServer;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Refer friends (share and reward) and the referral code, typed or scanned, with its errors. */
@RunWith(RobolectricTestRunner.class)
public class ReferTest {
    private final DispatchServer server = AppHost.startServer();
    private final AppHost host = new AppHost(server);

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void referFriendsSharesTheFleetTextAndShowsTheReward() {
        QUpMainActivity main = host.signIn("4155550121");
        drawer(host, 5);
        assertEquals("Refer friends", main.getTitle().toString());
        assertTrue(main.findViewById(R.id.tvDescriptionReferral).isShown());
        // The reward text, 10% off, comes from the fleet's referral settings and shows on the
        // page.
        assertTrue(text(main, R.id.tvDescriptionReferral).contains("get 10% off"));
        assertTrue(main.findViewById(R.id.btnReferral).isShown());

        host.click(main, R.id.llShare);
        host.settle(1000);
        Intent share = outside(host);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Both the share text and the subject are expected from the fleet's referral settings.
        assertEquals("Ride with XCar: sign up with my code and get 10% off your first ride.", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Your first XCar ride", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The title is read from the last raw entry in host.outside rather than through
        // Screens.outside.
        assertEquals("Share with", host.outside.get(host.outside.size() - 1).getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void scannedReferralCodeAfterFirstSignInIsAcceptedOnce() throws Exception {
        ReferralActivity referral = Screens.toReferral(host, "4155550122");
        assertTrue(text(referral, R.id.tvDescription).contains("get 10% off"));
        assertTrue(referral.findViewById(R.id.tvSkip).isShown());
        // Submit starts disabled while the code field is empty.
        assertFalse(referral.findViewById(R.id.tvSubmit).isEnabled());

        host.click(referral, R.id.imvScan);
        ScanQRCodeActivity scan = host.await(ScanQRCodeActivity.class, 5000);
        // a picture without a code is refused, the scanner stays
        pick(scan, image(null));
        assertEquals("No QR code was recognized.", ShadowToast.getTextOfLatestToast());
        // assertSame checks that the same scanner instance is still on top, not a new one.
        assertSame(scan, host.top());
        pick(scan, image("FRIEND10"));
        // A good scan returns to the code screen, fills the field and enables submit.
        host.await(ReferralActivity.class, 3000);
        assertEquals("FRIEND10", text(referral, R.id.edtCode));
        assertTrue(referral.findViewById(R.id.tvSubmit).isEnabled());

        host.click(referral, R.id.tvSubmit);
        QUpMainActivity main = host.await(QUpMainActivity.class, 5000);

        // the server keeps one code a passenger
        drawer(host, 5);
        host.click(main, R.id.btnReferral);
        Activity again = host.await(ReferralActivity.class, 3000);
        // Opened from refer friends after onboarding, the code screen has no skip.
        assertFalse(again.findViewById(R.id.tvSkip).isShown());
        host.type(again, R.id.edtCode, "FRIEND10");
        host.click(again, R.id.tvSubmit);
        host.settle(1000);
        assertEquals("You have already used a referral code.", ShadowToast.getTextOfLatestToast());
        // After the error the code screen stays open.
        assertSame(again, host.top());
    }

    @Test
    public void referralCodeErrorsAreShownAndSkipGoesOn() {
        ReferralActivity referral = Screens.toReferral(host, "4155550123");
        host.type(referral, R.id.edtCode, "NOSUCH9");
        // The seven-character code leaves submit disabled, while the eight-character one below can
        // be submitted and reaches the server.
        assertFalse(referral.findViewById(R.id.tvSubmit).isEnabled());
        host.type(referral, R.id.edtCode, "NOSUCH99");
        host.click(referral, R.id.tvSubmit);
        host.settle(1000);
        assertEquals("This referral code does not exist.", ShadowToast.getTextOfLatestToast());
        // The server answers this code with an inactive-driver error rather than an unknown-code
        // error.
        host.type(referral, R.id.edtCode, "driver07");
        host.click(referral, R.id.tvSubmit);
        host.settle(1000);
        assertEquals("The driver of this referral code is not active.", ShadowToast.getTextOfLatestToast());
        // With the check path failing, the toast is compared against the app's own
        // error_connection string rather than a literal; the call with null follows right after
        // that check.
        server.failHttp("api/referral/check", "");
        host.click(referral, R.id.tvSubmit);
        host.settle(1000);
        assertEquals(referral.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        server.failHttp("api/referral/check", null);

        host.click(referral, R.id.tvSkip);
        // Skip asks for confirmation, and the positive button goes on to the main screen.
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        QUpMainActivity main = host.await(QUpMainActivity.class, 5000);

        // the fleet ends its referral programme while the app still offers it
        drawer(host, 5);
        host.click(main, R.id.btnReferral);
        Activity later = host.await(ReferralActivity.class, 3000);
        ((Map<String, Object>) server.fleetSettings("xcar").get("referral")).put("active", false);
        host.type(later, R.id.edtCode, "FRIEND10");
        host.click(later, R.id.tvSubmit);
        host.settle(1000);
        assertTrue(host.describe().contains("The referral program has ended."));
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming the dialog returns to the same main instance, whose referral button and
        // description are now gone.
        assertSame(main, host.await(QUpMainActivity.class, 3000));
        assertEquals(View.GONE, main.findViewById(R.id.btnReferral).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tvDescriptionReferral).getVisibility());
    }

    @Test
    public void aRewardWithoutValuesStillOpensReferFriendsAndTheCodeScreen() {
        Map<String, Object> referral = (Map<String, Object>) server.fleetSettings("xcar").get("referral");
        ((Map<String, Object>) ((Map<String, Object>) referral.get("firstPackage")).get("passenger")).put("valueByCurrencies", new ArrayList<>());
        QUpMainActivity main = host.signIn("4155550124");
        drawer(host, 5);
        assertTrue(main.findViewById(R.id.tvDescriptionReferral).isShown());
        host.click(main, R.id.btnReferral);
        assertTrue(host.await(ReferralActivity.class, 3000).findViewById(R.id.tvDescription).isShown());
    }

    /** A picture holding the QR code of the text (none when null). */
    private BufferedImage image(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // An empty 300 by 300 BitMatrix gives an all-white picture; otherwise ZXing encodes the
        // text at that size.
        BitMatrix matrix = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Set bits become black (0) and clear bits white, one pixel per matrix cell.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        return image;
    }

    /** Chooses the picture in the gallery the scanner opened. */
    private void pick(ScanQRCodeActivity scan, BufferedImage image) throws Exception {
        host.click(scan, R.id.tvSelect);
        // The last outside intent is the chooser, which wraps the ACTION_PICK intent in
        // EXTRA_INTENT.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The file goes into the app's cache directory, and its URI becomes the data of the
        // result.
        File file = File.createTempFile("picked", ".png", host.app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Screens.png(image));
        }
        // receiveResult returns RESULT_OK with the file URI as the answer to the chooser request,
        // as if the gallery had returned the picture.
        shadowOf(scan).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Gives the scanner time to read the picture before the caller checks the toast or the
        // screen.
        host.settle(500);
    }
}
