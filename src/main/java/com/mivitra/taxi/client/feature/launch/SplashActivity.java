/*
 * Launch screen that starts the background service once location is available, then routes the
 * user by the server's reply. When fine location is granted, onResume asks LocationPermissionUtils
 * to check the location provider. Its callback, or a non-cancelled result in onActivityResult,
 * arms a single RxJava timer that starts QUPService, and onPause disarms it. A ServerResponse
 * delivered to the Otto @Subscribe method then picks the next screen, a dialog or a retry; most
 * branches first send a disconnect request over the socket.
 */
package com.mivitra.taxi.client.feature.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.CurrencyUtil;
import unnamed.DeviceDbHelper;
import unnamed.JsonRequests;
import unnamed.LocationPermissionUtils;
import unnamed.MessageDialogs;
import unnamed.ServerResponse;
import unnamed.SessionData;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.ProfileModel;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class SplashActivity extends BaseActivity {
    private Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that arrives while this activity is not the root of its task
        // closes the splash, leaving the existing task in front.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash_activity;
    }

    private void scheduleNavigation(long interval) {
        // Disposing any pending timer means repeated calls, such as a resume followed by an
        // activity result, leave only one timer armed. Observable.timer emits on RxJava's
        // computation scheduler and no observeOn is applied, so the service start runs off the
        // main thread.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        subscription = Observable.timer(interval, TimeUnit.MILLISECONDS)
                .subscribe(this::onTimerFired, Throwable::printStackTrace);
    }

    private void onTimerFired(Long aLong) {
        startQupService();
    }

    private void startQupService() {
        Intent i = new Intent(this, QUPService.class);
        i.putExtra("startByUser", true);
        this.startService(i);
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Without the fine location permission, nothing is scheduled here and this screen does not
        // start the service.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==  PackageManager.PERMISSION_GRANTED){
            // onActivityResult handles results carrying this same request code 1170.
            LocationPermissionUtils.isProviderEnabled(this, 1170, this::onProviderEnabled);
        }
    }

    private void onProviderEnabled() {
        scheduleNavigation(500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A timer that has not fired by pause time never starts the service; the next resume
        // checks the provider and arms a timer again.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1170) {
            // Location settings declined: stop the service and quit the app
            if (resultCode == Activity.RESULT_CANCELED) {
                // Stops QUPService and then ends the whole process with System.exit(0), not just
                // this screen.
                finish();
                stopService(new Intent(this, QUPService.class));
                System.runFinalization();
                System.exit(0);
            } else {
                scheduleNavigation(1000);
            }
        }
    }

    @Subscribe
    public void onSignInResponse(ServerResponse response) {
        int returnCode = response.getReturnCode();

        switch (returnCode) {
            // Cases 10, 6 and 0 each disconnect and show a dialog that finishes the splash only
            // when dismissed. Case 10 shows the server's own message, while 6 and 0 show fixed
            // strings.
            case 10:
                sendDisconnect();
                MessageDialogs.showMessage(SplashActivity.this, response.getMsg(), () -> finish());
                break;
            case 7:
                sendDisconnect();
                startActivityClearTop(UpdateActivity.class);
                finish();
                break;
            case 6:
                sendDisconnect();
                MessageDialogs.showMessage(SplashActivity.this, R.string.server_maintenance, () -> finish());
                break;
            case 0:
                sendDisconnect();
                MessageDialogs.showMessage(SplashActivity.this, R.string.server_unavailable, () -> finish());
                break;
            case -1:
                // Cancel disconnects and finishes; try again sends the register request again
                // through sendRegister.
                MessageDialogs.showMessageConfirm(SplashActivity.this, R.string.error_connection, R.string.cancel, R.string.try_again, () -> disconnectAndFinish(), () -> sendRegister());
                break;
            case 1:
                // The update reminder takes precedence when CurrencyUtil.isOlderVersion returns
                // true for the response's current revision against "4.6.2801" and the stored
                // reminder flag is false. This case sends no disconnect, leaving the connection
                // up.
                if (CurrencyUtil.isOlderVersion(response.getCurrentRev(), "4.6.2801") && !DeviceDbHelper.getInstance(SplashActivity.this).isUpdateAppReminded()){
                    Intent intent = new Intent(SplashActivity.this, UpdateActivity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } else {
                    SessionManager sm = SessionManager.getInstance(SplashActivity.this);
                    SessionData s = sm.getUser();
                    // A session whose profile has not been edited goes to ProfileEditActivity with
                    // the stored name, email, avatar, tip and profile. The tip travels as text
                    // with a percent sign, so 15 becomes "15%", and fullN joins the two names with
                    // a space.
                    if (!s.isEditedProfile()) {
                        String fn = s.getFirstName();
                        String ln = s.getLastName();
                        String email = s.getEmail();
                        String url = s.getAvatar();
                        int tip = s.getTips();
                        ProfileModel profile = s.getProfile();
                        Intent intent = new Intent(SplashActivity.this, ProfileEditActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("from", "FROM_SIGNIN");
                        intent.putExtra("email", email);
                        intent.putExtra("ln", ln);
                        intent.putExtra("fn", fn);
                        intent.putExtra("profile_model", profile);
                        intent.putExtra("tip", tip + "%");
                        intent.putExtra("fullN", fn + " " + ln);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else {
                        // With an edited profile, a receipt kept on top in the session takes
                        // precedence over the main screen.
                        if (SessionManager.getInstance(SplashActivity.this).getReceiptOnTop() != null) {
                            startActivityClearTop(PaymentCompletedActivity.class);
                        } else {
                            startActivityClearTop(QUpMainActivity.class);
                        }
                    }
                }

                // Every route in this case finishes the splash, including the update reminder, so
                // the splash is not left beneath the next screen.
                finish();
                break;
            case 12:
                sendDisconnect();
                // This case does not finish, so the splash stays open after the toast.
                MessageDialogs.showToast(SplashActivity.this, R.string.error_fleet_inactive, false);
                break;
            case 14:
                // Stores the response's dispatch and map testing info, then sends the same mode-1
                // register request that sendRegister builds.
                SessionData sData = response.getInfo();
                DeviceDbHelper.getInstance(SplashActivity.this).addTestingInfo(sData.getDispatch(), sData.getMap());
                JSONObject json = JsonRequests.getJSONAuthorise(SessionManager.getInstance(SplashActivity.this).getUser(), SplashActivity.this, "");
                SocketRequest socketRequest = new SocketRequest(json, "register");
                socketRequest.setMode(1);
                callSocket(socketRequest);
                break;
            // Any other code drops the connection and routes to the intro until it has been
            // skipped, then to the fleet-code or sign-in screen by whether a fleet id is stored.
            default:
                sendDisconnect();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
                Boolean isSkip = sharedPreferences.getBoolean("IS_SKIP", false);

                String fleetId = DeviceDbHelper.getInstance(SplashActivity.this).getFleetId();
                // IS_SKIP defaults to false, so a device that never finished the intro is sent to
                // it before any fleet check.
                if (!isSkip) {
                    startActivityClearTop(IntroActivity.class);
                } else if (TextUtils.isEmpty(fleetId)) {
                    startActivityClearTop(FleetCodeActivity.class);
                } else {
                    startActivityClearTop(SignInActivity.class);
                }
                finish();
                break;
        }
    }

    private void disconnectAndFinish() {
        sendDisconnect();
        finish();
    }

    private void sendRegister() {
        // Authorises with the current session user and an empty last argument, then sends a
        // register request in mode 1.
        JSONObject json = JsonRequests.getJSONAuthorise(SessionManager.getInstance(SplashActivity.this).getUser(), SplashActivity.this, "");
        SocketRequest socketRequest = new SocketRequest(json, "register");
        socketRequest.setMode(1);
        callSocket(socketRequest);
    }

    private void sendDisconnect() {
        SocketRequest socketRequest = new SocketRequest("disconnect", 3);
        callSocket(socketRequest);
    }
}
