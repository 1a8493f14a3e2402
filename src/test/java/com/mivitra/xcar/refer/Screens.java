package com.mivitra.xcar.refer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.xcar.AppHost;
import com.mivitra.xcar.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import unnamed.SocketRequest;

/** What the refer, about, inbox, notification and banner tests do as a user or as the phone. */
final class Screens {
    private Screens() {
    }

    /** Taps the drawer entry with this id on the main screen. */
    static void drawer(AppHost host, int id) {
        ListView drawer = host.top().findViewById(R.id.left_drawer);
        int position = ((MenuAdapter) drawer.getAdapter()).getPositionById(id);
        drawer.performItemClick(null, position, position);
        host.settle(1000);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A first sign-in up to the referral code screen that follows the profile. */
    static ReferralActivity toReferral(AppHost host, String phone) {
        host.launch(SplashActivity.class, null);
        Activity fleet = host.await(FleetCodeActivity.class, 15000);
        host.type(fleet, R.id.edtFleetCode, "xcar");
        host.click(fleet, R.id.btnContinueFleet);
        Activity signIn = host.await(SignInActivity.class, 10000);
        host.type(signIn, R.id.phone, phone);
        host.click(signIn, R.id.llCheckbox);
        host.click(signIn, R.id.btn_send);
        String[] code = new String[1];
        host.until(() -> (code[0] = host.server.getSignInCode("US", phone)) != null, 10000);
        host.type(signIn, R.id.edtVerifyCode, code[0]);
        Activity profile = host.await(ProfileEditActivity.class, 15000);
        host.type(profile, R.id.tvFirstName, "Ann");
        host.type(profile, R.id.tvLastName, "Lee");
        host.type(profile, R.id.tvEmailProfile, "ann@example.com");
        shadowOf(profile).clickMenuItem(R.id.actionSave);
        host.until(() -> host.dialog() instanceof AlertDialog
                && ((AlertDialog) host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).isShown(), 10000);
        host.clickDialog(AlertDialog.BUTTON_POSITIVE);
        return host.await(ReferralActivity.class, 10000);
    }

    /** The last thing the app asked another app to do (share sheet, mail, call, browser). */
    static Intent outside(AppHost host) {
        Intent intent = host.outside.get(host.outside.size() - 1);
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    static List<Notification> notifications(AppHost host) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Books a ride now from the main screen as its request button does (the app's own reply
     * handling stores it and opens its detail); returns the booking id.
     */
    static String book(AppHost host) throws Exception {
        host.service().callSocketAbstract(new SocketRequest(new JSONObject("{request: {pickUpTime: 'Now', vehicleTypeRequest: 'Sedan',"
                + " pickup: {address: 'Ferry Building', geo: [-122.3937, 37.7955]},"
                + " destination: {address: 'Union Square', geo: [-122.4075, 37.788]}}, psgInfo: {shareLocation: false}}"), "createBooking"));
        return host.await(MyBookDetailActivity.class, 10000).getIntent().getStringExtra("book");
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
