package com.mivitra.xcar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.feature.intro.IntroActivity;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.profile.ProfileEditActivity;
import com.mivitra.taxi.client.feature.referral.ReferralActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.server.DispatchServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the phone's part around the app under Robolectric: location permission granted and the
 * provider on with a fix, QUPService created and bound when the app binds it and started when the
 * app starts it, activities launched, stacked, resumed and finished as the app asks, and the main
 * looper run with the clock. The stand-in dispatch server runs beside it on this machine.
 */
public class AppHost {
    public static final double LAT = 37.7793, LNG = -122.4193;
    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatchServer server;
    private final ShadowApplication shadowApp = shadowOf(app);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ServiceController<QUPService> service;
    private int startId;
    private boolean behind;
    /** What the app started for other apps (share sheet, mail, dialer, browser, picker), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /** The last intent the app sent to another app's screen (picker, camera, dialer, browser), or null. */
    public Intent otherApp;

    public AppHost(DispatchServer server) {
        this.server = server;
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(LAT);
            fix.setLongitude(LNG);
            fix.setTime(System.currentTimeMillis());
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        newService();
    }

    private void newService() {
        // Binding with BIND_AUTO_CREATE creates the service; its binder answers every bindService.
        service = Robolectric.buildService(QUPService.class).create();
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, QUPService.class),
                service.get().onBind(new Intent()));
    }

    /**
     * Ends the app as close() does and starts it again from the launcher, as a phone does later:
     * what the app stored on the device stays.
     */
    public void restart() {
        close();
        while (shadowApp.getNextStartedService() != null || shadowApp.getNextStartedActivity() != null) {
            // what the ended app asked for goes with it
        }
        newService();
        launch(SplashActivity.class, null);
    }

    /** Starts a server on the default ports (those of res/values/server.xml). */
    public static DispatchServer startServer() {
        try {
            DispatchServer server = new DispatchServer(3700, 3701);
            server.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public QUPService service() {
        return service.get();
    }

    /** Launches an activity as the launcher (or a notification) would, then runs until it settles. */
    public <T extends Activity> T launch(Class<T> activity, Intent intent) {
        startActivity(intent == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, activity) : intent.setClass(app, activity));
        Activity launched = top();
        settle(500);
        return activity.cast(launched);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper with the clock for the given time. */
    public void settle(long millis) {
        until(() -> false, millis);
    }

    /** Runs the main looper with the clock until the condition holds; false on timeout. */
    public boolean until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drive();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Waits until the activity in front is of the given class. */
    public <T extends Activity> T await(Class<T> activity, long timeoutMillis) {
        if (!until(() -> activity.isInstance(top()), timeoutMillis)) {
            throw new AssertionError("expected " + activity.getSimpleName() + " but the screen is " + describe());
        }
        settle(300);
        return activity.cast(top());
    }

    /**
     * Signs a passenger in through the screens, as a user does on a fresh install: the intro's
     * Skip, the fleet code, the phone number, the code the server sent and, on a first sign-in, the
     * profile's names and email; ends on the main screen.
     */
    public QUpMainActivity signIn(String phone) {
        launch(SplashActivity.class, null);
        if (until(() -> top() instanceof IntroActivity || top() instanceof FleetCodeActivity, 15000)
                && top() instanceof IntroActivity) {
            click(top(), R.id.btnSkipIntro);
        }
        Activity fleet = await(FleetCodeActivity.class, 15000);
        type(fleet, R.id.edtFleetCode, "xcar");
        click(fleet, R.id.btnContinueFleet);
        Activity signIn = await(SignInActivity.class, 10000);
        type(signIn, R.id.phone, phone);
        click(signIn, R.id.llCheckbox);
        click(signIn, R.id.btn_send);
        String[] code = new String[1];
        until(() -> (code[0] = server.getSignInCode("US", phone)) != null, 10000);
        type(signIn, R.id.edtVerifyCode, code[0]);
        until(() -> top() instanceof ProfileEditActivity || top() instanceof QUpMainActivity, 15000);
        if (top() instanceof ProfileEditActivity) {
            Activity profile = await(ProfileEditActivity.class, 5000);
            type(profile, R.id.tvFirstName, "Ann");
            type(profile, R.id.tvLastName, "Lee");
            type(profile, R.id.tvEmailProfile, "ann@example.com");
            shadowOf(profile).clickMenuItem(R.id.actionSave);
            // The progress dialog (no buttons) comes first; wait for the answer's.
            until(() -> dialog() instanceof AlertDialog
                    && ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == View.VISIBLE, 10000);
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            if (until(() -> top() instanceof ReferralActivity || top() instanceof QUpMainActivity, 10000)
                    && top() instanceof ReferralActivity) {
                click(await(ReferralActivity.class, 1000), R.id.tvSkip);
                clickDialog(AlertDialog.BUTTON_POSITIVE);
            }
        }
        return await(QUpMainActivity.class, 15000);
    }

    public void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        settle(100);
    }

    /** Fills the card form's holder, number, expiry and CVV. */
    public void fillCard(Activity form, String number, String expiry, String cvv) {
        type(form, R.id.edtCardHolder, "ANN LEE");
        type(form, R.id.edtCardNumber, number);
        type(form, R.id.edtExpDate, expiry);
        type(form, R.id.edtCVV, cvv);
    }

    /** Fills the card form's billing address. */
    public void fillAddress(Activity form) {
        type(form, R.id.edtAddress, "1 Market St");
        type(form, R.id.editCity, "San Francisco");
        type(form, R.id.edtPostalCode, "94105");
        type(form, R.id.spnCountry, "United States");
    }

    public void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(300);
    }

    /** The dialog on top, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Presses a button of the alert dialog on top. */
    public void clickDialog(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle(300);
    }

    /** Presses Home: the activity in front pauses and stops and the app is behind until it starts one. */
    public void home() {
        stack.get(stack.size() - 1).pause().stop();
        behind = true;
        settle(300);
    }

    /** Another app's screen ends with this result, which goes back to the activity in front. */
    public void answer(int resultCode, Intent data) {
        shadowOf(top()).receiveResult(otherApp, resultCode, data);
        settle(300);
    }

    /** Presses Back on the activity in front. */
    public void back() {
        top().onBackPressed();
        settle(300);
    }

    /** Ends every activity and the service, as when the app's process goes away. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            end(stack.get(i));
        }
        stack.clear();
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drive() {
        Intent started;
        while ((started = shadowApp.getNextStartedService()) != null) {
            // Robolectric lists a bound intent among the started ones too; the app starts QUPService
            // always with "startByUser", and binding alone does not start a service.
            if (QUPService.class.getName().equals(started.getComponent().getClassName()) && started.hasExtra("startByUser")) {
                service.withIntent(started).startCommand(0, ++startId);
            }
        }
        while ((started = shadowApp.getNextStartedActivity()) != null) {
            startActivity(started);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                end(controller);
                if (wasTop && !stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    ShadowActivity finished = shadowOf(controller.get());
                    try {
                        shadowOf(below.get()).receiveResult(controller.getIntent(), finished.getResultCode(),
                                finished.getResultIntent());
                    } catch (RuntimeException notStartedForResult) {
                        // a plain start: no result goes back
                    }
                    below.restart().resume().visible();
                }
            }
        }
    }

    private void startActivity(Intent intent) {
        Activity caller = top();
        ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
        boolean byResult = forResult != null && forResult.intent.filterEquals(intent);
        if (byResult) {
            shadowOf(caller).getNextStartedActivityForResult();
        }
        Class<? extends Activity> type;
        try {
            // Only the app's own screens run here. Another app's screen (chooser, dialer, browser,
            // store, picker) or a library's camera screen (card.io's scanner) is played by the test.
            if (!intent.getComponent().getClassName().startsWith("com.mivitra.")) {
                throw new ClassNotFoundException(intent.getComponent().getClassName());
            }
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
            otherApp = intent;
            return;
        }
        boolean wasBehind = behind;
        behind = false;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            clearAbove(-1);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().getClass() == type && !stack.get(i).get().isFinishing()) {
                    clearAbove(i);
                    ActivityController<? extends Activity> existing = stack.get(i);
                    if (launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TOP) {
                        (wasBehind ? existing.restart() : existing.pause()).newIntent(intent).resume();
                        return;
                    }
                    stack.remove(i);
                    end(existing);
                    break;
                }
            }
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null && launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TOP && previous.get().getClass() == type) {
            (wasBehind ? previous.restart() : previous.pause()).newIntent(intent).resume();
            return;
        }
        boolean running = previous != null && !previous.get().isFinishing() && !wasBehind;
        if (running) {
            previous.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        if (byResult) {
            // started for a result: the new screen knows its caller (getCallingActivity)
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
        }
        stack.add(controller);
        controller.setup();
        if (running) {
            previous.stop();
        }
    }

    private void clearAbove(int index) {
        for (int i = stack.size() - 1; i > index; i--) {
            end(stack.remove(i));
        }
    }

    private void end(ActivityController<? extends Activity> controller) {
        try {
            controller.pause().stop().destroy();
        } catch (RuntimeException alreadyEnded) {
            controller.destroy();
        }
    }

    private int launchMode(Class<?> type) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The screen in front and its visible texts, a dialog on top of it included. */
    public String describe() {
        Activity top = top();
        if (top == null) {
            return "(no screen)";
        }
        StringBuilder out = new StringBuilder(top.getClass().getSimpleName()).append(':');
        texts(top.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\n  dialog:");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                out.append("\n  ").append(shown.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** The view with this id that the user sees: laid out (a pager holds its other pages' views too). */
    public static View shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    public static View shown(View view, int id) {
        if (view.getId() == id && view.getWidth() > 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
