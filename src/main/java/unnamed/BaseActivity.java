/*
 * Supplies the shared lifecycle for the app's activities: onCreate inflates the subclass layout,
 * binds views, injects dependencies through a lazily built Dagger graph, and registers Otto bus
 * listeners and a receiver for location-provider changes. The later lifecycle callbacks push a
 * numeric state into the shared QUpListener. Each start binds to QUPService. callSocket and
 * requestLastLocation hand work to the bound service or, while no service reference is held, park
 * it in pendingCalls and rebind, and onServiceConnected drains that queue. Bus events drive a
 * connection status strip, sign-in redirects and exit dialogs, and setupAdds can overlay a banner
 * whose image rotates on a Handler every five seconds.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mivitra.taxi.client.core.app.ActivityModule;
import com.mivitra.taxi.client.core.app.FragmentModule;
import com.mivitra.taxi.client.core.app.LifecycleTracker;
import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.service.QUPService;
import com.mivitra.taxi.client.core.service.QUpImplement;
import com.mivitra.taxi.client.core.service.QUpListener;
import com.mivitra.taxi.client.feature.launch.SplashActivity;
import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.update.UpdateActivity;
import com.mivitra.taxi.library.ui.ImageView;
import com.mivitra.xcar.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import dagger.ObjectGraph;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A base activity containing common functionalities for all activities
 */
public abstract class BaseActivity extends AppCompatActivity implements ServiceConnection {
    /**
     * Request code sent with the CALL_PHONE permission request from a banner click;
     * onRequestPermissionsResult has no case for it, so only the superclass handling applies.
     */
    private final int requestCode = 102;
    /**
     * Simple name of the concrete subclass; onResume strips "Activity" from it to form the
     * analytics screen name.
     */
    protected final String className = getClass().getSimpleName();
    @Inject
    public Bus bus;
    public FirebaseAnalytics mFirebaseAnalytics;
    @Inject
    public LifecycleTracker lifecycleTracker;
    @Inject
    public QUpListener listener;
    /**
     * Set in onCreate and non-null only when the layout contains R.id.toolbar.
     */
    protected Toolbar toolbar;
    /**
     * Created at the end of onCreate; the ad rotator posts on it, so addAdsView and setupAdds must
     * run after onCreate.
     */
    private Handler handler;
    /**
     * Built by the first inject call and cleared in onDestroy.
     */
    private ObjectGraph objectGraph;
    /**
     * Requests waiting for a service reference; callQueueRequest drains it. Being a HashSet,
     * requests that are equal under SocketRequest's equals and hashCode are kept once.
     */
    private final Set<SocketRequest> pendingCalls = new HashSet<>();
    private Unbinder unbinder;
    /**
     * Manages all the disposables and clear them when the activity is destroyed
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Banner overlay added to the window; while it is non-null, addAdsView builds no new one.
     */
    private RelativeLayout adsView = null;
    /**
     * Lifecycle stage copied into QUpImplement: 1 after onCreate, 2 in onStart, 3 in onResume, 4
     * in onStop and 5 in onDestroy.
     */
    private int state;
    /**
     * Set in onServiceConnected; onServiceDisconnected clears only bound, not this reference, and
     * callSocket sends directly whenever it is non-null.
     */
    private QUPService service;

    /**
     * Layout resource that onCreate inflates for the concrete activity.
     */
    protected abstract int getLayoutId();

    /**
     * Status strip created on demand by addConnectionView and set to null when hidden, so the next
     * status event builds a fresh one.
     */
    private TextView connectionView;
    /**
     * Posted on the strip after a reconnect to hide it 4000 ms later; a disconnect or reconnecting
     * event cancels it.
     */
    private Runnable hideConnectionRunnable = this::removeConnectionView;
    /**
     * True after a successful bind call until unbindService runs; guards the unbindService calls
     * in onStop, callSocket and requestLastLocation.
     */
    private boolean bound = false;
    /**
     * Set only on pages that registered busListener, so unregisterBus skips pages that never did.
     */
    private boolean busRegistered = false;

    /**
     * To register to the event bus
     */
    private Object busListener = new Object() {
        // Otto delivers posted LoginEvents here; they drive the connection strip and the session
        // redirects in handleConnectionEvent.
        @Subscribe
        public void onReceiveLoginEvent(final LoginEvent event) {
            handleConnectionEvent(event);
        }

        // Any RateEvent opens the payment completed screen, clearing activities above it in the
        // task.
        @Subscribe
        public void onReceiverRate(final RateEvent event) {
            openPaymentCompleted();
        }

        // A refreshed device token is sent through callSocket, so it is queued if the service is
        // not yet bound.
        @Subscribe
        public void onTokenUpdate(final TokenEvent event) {
            updateDeviceToken(event);
        }
    };

    /**
     * Static, so once a user closes a banner, addAdsView shows none in any activity for the rest
     * of the process.
     */
    private static boolean adsEnabled = true;
    /**
     * One rotator per activity; removeAdsView sets it to null, so a later addAdsView creates a new
     * one with the banners stored at that time.
     */
    private AdsRotator adsRotator;

    /**
     * Loads each banner image in turn into adImage and reposts itself every 5000 ms on the
     * activity handler until the activity is finishing.
     */
    class AdsRotator implements Runnable {
        private List<Banner> banners;
        /**
         * Position of the next banner to show; wraps to 0 after the last one.
         */
        private int index = 0;
        private ImageView adImage;
        /**
         * Banner shown by the latest run; the click listener reads its action and target from
         * here.
         */
        private Banner currentBanner;

        AdsRotator(final ImageView image, final List<Banner> list) {
            this.banners = list;
            this.adImage = image;
            // Add click listener for the current ads. Depending on the type, user can call, send email or open an url
            this.adImage.setOnClickListener(view -> {
                // Actions other than the three literals below match no case and do nothing.
                String action = currentBanner.getAction();
                switch (action) {
                    case "Make a call":
                        // Call the defined phone number
                        if (ActivityCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // We need to ask for runtime permissions from user
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
                            // The call is not placed after the grant arrives; the user has to tap
                            // the banner again.
                            return;
                        }
                        // The phone number comes from the banner's text action, e.g. "555" gives
                        // "tel: 555", with the space kept.
                        String uri = "tel: " + currentBanner.getTxtAction();
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                        startActivity(callIntent);
                        break;
                    case "Send an email":
                        // Send an email to the provided address
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // EXTRA_EMAIL takes an array of recipients; subject and body are left
                        // empty.
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{currentBanner.getTxtAction()});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        // The message/rfc822 type limits the chooser to apps that handle email.
                        emailIntent.setType("message/rfc822");
                        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
                        break;
                    case "Link to website":
                        // Open a website
                        try {
                            // Any exception from parsing or starting the viewer, for example when
                            // no app handles the URI, is caught and ignored, so a bad link does
                            // nothing.
                            Uri destinationUri = Uri.parse(currentBanner.getTxtAction());
                            Intent intent = new Intent(Intent.ACTION_VIEW, destinationUri);
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                        break;
                }
            });
        }

        /**
         * A custom listener to handle loading ads image
         */
        private RequestListener<String, GlideDrawable> glideListener = new RequestListener<String, GlideDrawable>() {
            // A failed image load hides the whole overlay; returning false leaves Glide's default
            // failure handling in place.
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (adsView != null) {
                    adsView.setVisibility(View.GONE);
                }
                return false;
            }

            // Returning false lets Glide put the drawable into the ImageView itself.
            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (adsView != null) {
                    // Show the ad view once the image is loaded, unless the activity is finishing
                    if (!isFinishing()) {
                        adsView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        };

        /**
         * Prefixes the stored base URL to the banner path, shows that banner, then advances the
         * index, e.g. with 3 banners the index goes 0, 1, 2 and back to 0. Once the activity is
         * finishing, nothing is reposted and the chain stops.
         */
        @Override
        public void run() {
            if (!isFinishing()) {
                String baseUrlAds = DeviceDbHelper.getInstance(BaseActivity.this).getImageUrl();
                String urlFullImage = baseUrlAds + banners.get(index).getUrl();
                Glide.with(BaseActivity.this).load(urlFullImage).listener(glideListener).transform(new FixDensityTransform(BaseActivity.this)).into(adImage);
                currentBanner = banners.get(index);
                index++;
                // addAdsView only creates a rotator for a non-empty list, so get(index) always
                // finds an element.
                if (index > banners.size() - 1) {
                    index = 0;
                }
                // removeAdsView cancels this pending post with removeCallbacks.
                handler.postDelayed(this, 5000);
            }
        }

        /**
         * An image transformation that returns the bitmap unchanged
         */
        class FixDensityTransform extends BitmapTransformation {
            FixDensityTransform(Context context) {
                super(context);
            }

            @Override
            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                return toTransform;
            }

            /**
             * Key Glide uses to tell this transformation's cached results apart from others.
             */
            @Override
            public String getId() {
                return "fixXHDPIDensity()";
            }
        }
    }

    /**
     * Send the updated device token to the server
     */
    private void updateDeviceToken(TokenEvent event) {
        // A JSONException on put is only printed and the request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceToken", event.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest request = new SocketRequest(jsonObject, "updateDeviceToken");
        callSocket(request);
    }

    /**
     * Open the payment completed activity
     */
    private void openPaymentCompleted() {
        startActivityClearTop(PaymentCompletedActivity.class);
    }

    /**
     * Order matters: the layout must be set before ButterKnife binds views and the toolbar is
     * looked up, and inject must run before bus and listener are used below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (!(this instanceof QUpMainActivity)) {
                // Enable the action on all other pages than the main page.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        // Fills bus, lifecycleTracker and listener; later inject calls from subclasses reuse the
        // same graph.
        inject(this);
        if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity) && !(this instanceof FleetCodeActivity)) {
            // On the splash, sign in and fleet code pages, do not register to the event bus
            busRegistered = true;
            bus.register(busListener);
        }
        // Reruns the provider check whenever a location provider is switched on or off; onDestroy
        // unregisters it.
        this.registerReceiver(this.networkReceiver, new IntentFilter(
                LocationManager.PROVIDERS_CHANGED_ACTION));

        // The activity itself is registered on every page, unlike busListener, so @Subscribe
        // methods declared in subclasses receive events.
        bus.register(this);
        state = 1;
        ((QUpImplement) listener).setState(state);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        handler = new Handler();
    }

    /**
     * Runs the callback once, after a single item passes through SchedulerTransformer; the
     * Disposable is kept in disposables, so the callback is dropped if the activity is destroyed
     * first.
     */
    protected void runOnReady(final ReadyCallback callback) {
        Disposable subscription = Observable.create(BaseActivity::emitValue)
                .compose(SchedulerTransformer.apply())
                .subscribe(value -> invokeCallback(callback, value), Throwable::printStackTrace);
        addSubscription(subscription);
    }

    /**
     * Emits one fixed item and completes, so the subscriber runs exactly once.
     */
    private static void emitValue(final ObservableEmitter<Object> emitter) {
        emitter.onNext("value");
        emitter.onComplete();
    }

    /**
     * The emitted item is ignored; only the callback is called.
     */
    private static void invokeCallback(final ReadyCallback callback, final Object value) {
        callback.call();
    }

    /**
     * Generic so callers get the view with its own type and need no cast.
     */
    public <T extends View> T findById(int resourceId) {
        return ButterKnife.findById(this, resourceId);
    }

    /**
     * Starts the service where allowed and binds to it on every start; onStop undoes the binding.
     */
    @Override
    public void onStart() {
        super.onStart();
        state = 2;
        ((QUpImplement) listener).setState(state);
        if (!(this instanceof SplashActivity) && !(this instanceof SignInActivity) && !(this instanceof FleetCodeActivity)) {
            // Outside the splash, sign in and fleet code pages, start the service if it is not running
            if (!DeviceUtils.isMyServiceRunning(this, QUPService.class)) {
                Intent intent = new Intent(this, QUPService.class);
                intent.putExtra("startByUser", false);
                startService(intent);
            }
        }
        // Binding happens on every start, for all activities, and is undone in onStop, also when
        // the service has not connected yet.
        Intent intent = new Intent(this, QUPService.class);
        // bindService returns false when binding fails; bound then stays false and onStop skips
        // unbinding.
        bound = bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Checks location on every resume: without fine location permission a request goes out with
     * code 1180, handled in onRequestPermissionsResult; with it, every page except the splash
     * checks the provider with code 1170, handled in onActivityResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        state = 3;
        ((QUpImplement) listener).setState(state);
        lifecycleTracker.handleIntent(getIntent(), this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationPermissionUtils.requestPermission(this, 1180, Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (!(this instanceof SplashActivity)) {
            LocationPermissionUtils.isProviderEnabled(this, 1170, null);
        }

        applyLocale();

        // The pending intent is a static field shared by all activities; it is cleared after
        // starting, so only the first activity to resume launches it.
        if (null != QUpNotificationManager.currentIntent) {
            // Start the intent left pending by a notification
            startActivity(QUpNotificationManager.currentIntent);
            QUpNotificationManager.currentIntent = null;
        }

        // The screen name is the class name without "Activity", e.g. "SignInActivity" is sent as
        // "SignIn".
        if (getApplication() != null) {
            Tracker tracker = ((PsgApplication) getApplication()).getTracker();
            tracker.setScreenName(className.replace("Activity", ""));
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Registers this activity with the server stored in the device database on every resume.
        ServerRegistrar.register(this, DeviceDbHelper.getInstance(this).getServer());
    }

    /**
     * Apply the locale to the global resource/context and update it.
     */
    private void applyLocale() {
        // Writes the chosen locale into the shared Configuration and pushes it back with
        // updateConfiguration, so resources resolved afterwards use it. Because it runs on every
        // resume and getSupportLocale reads the system default each time, a change of system
        // language is applied on the next resume.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = LocaleUtils.getSupportLocale(this);
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Unbinds before calling super; bound is reset so later calls do not unbind a second time.
     */
    @Override
    public void onStop() {
        state = 4;
        ((QUpImplement) listener).setState(state);
        // Guarded because the binding can fail or drop.
        if (bound) {
            this.unbindService(this);
            bound = false;
        }
        super.onStop();
    }

    /**
     * Tears down what onCreate set up: bus listeners, Rx subscriptions, view bindings, the
     * injection graph and the provider receiver. unregisterReceiver throws when the receiver is
     * not registered, so any Throwable there is caught and ignored.
     */
    @Override
    public void onDestroy() {
        unregisterBus();
        state = 5;
        ((QUpImplement) listener).setState(state);
        clearSubscriptions();
        bus.unregister(this);
        if (null != unbinder) {
            unbinder.unbind();
        }
        objectGraph = null;
        state = 5;
        try {
            unregisterReceiver(networkReceiver);
        } catch (Throwable th) {

        }
        super.onDestroy();
    }

    /**
     * Starts the service by user when the last stored context is null and the service is not running.
     */
    protected void startServiceIfNeeded() {
        // Starts the service with "startByUser" true, but only when lifecycleTracker holds no
        // context and the service is not already running.
        if (lifecycleTracker.getContext() == null
                && !DeviceUtils.isMyServiceRunning(this, QUPService.class)) {
            Intent intent = new Intent(this, QUPService.class);
            intent.putExtra("startByUser", true);
            startService(intent);
        }
    }

    /**
     * Protected so subclasses can detach busListener before onDestroy. busRegistered is never
     * reset, so a second call reaches Otto again, and the exception it throws is caught below.
     */
    protected void unregisterBus() {
        try {
            if (busRegistered) {
                bus.unregister(busListener);
            }
        } catch (IllegalArgumentException e) {
            // The listener may not be registered
        }
    }

    // The navigation menu click handler
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled; it navigates to the parent activity declared for this
        // one, and every other item goes to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cast works only for an in-process QUPService returning its LocalBinder. The queue is
     * flushed right after the reference is stored, because callSocket sends directly only once
     * service is non-null.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Bound to the service, cast the IBinder and get the service instance
        bound = true;
        QUPService.LocalBinder binder = (QUPService.LocalBinder) service;
        this.service = binder.getService();
        callQueueRequest();
    }

    /**
     * Called when the service's process goes away, not on unbind; only the bound flag is cleared.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    /**
     * Code 1170 comes from the provider checks in onResume and networkReceiver. A cancelled
     * request finishes the activity, stops the service and exits the process; any other result
     * sends a "location" socket request with value 2.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1170:
                // The user has been asked to enable the location service but has denied the request.
                if (resultCode == RESULT_CANCELED) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                } else {
                    callSocket(new SocketRequest("location", 2));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Code 1180 comes from the permission request in onResume. A denial exits the process the same
     * way as a cancelled provider request; a grant sends the same "location" request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1180:
                // The user has been asked to grant permission but has denied the request.
                if (!LocationPermissionUtils.isPermissionGranted(permissions, grantResults, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    finish();
                    stopService(new Intent(this, QUPService.class));
                    System.runFinalization();
                    System.exit(0);
                } else {
                    callSocket(new SocketRequest("location", 2));
                }
                break;
        }
    }

    /**
     * Sends the requests that were queued while the service was not bound.
     */
    public synchronized void callQueueRequest() {
        // Synchronized on the activity like callSocket, so no request is queued while the drain
        // runs; the nested callSocket calls re-enter the same lock. The copy is iterated while
        // each request is removed from pendingCalls and sent, and sending goes directly to the
        // service because onServiceConnected has already set it.
        if (!pendingCalls.isEmpty()) {
            final Set<SocketRequest> callSet = new HashSet<>(pendingCalls);
            Disposable subscription = Observable.fromIterable(callSet)
                    .filter(pendingCalls::remove)
                    .forEach(this::callSocket);
            pendingCalls.clear();
            addSubscription(subscription);
        }
    }

    /**
     * Request the last location from the service, queueing the request until the service is bound.
     *
     * @param callback The callback that need to be executed with the location result.
     */
    protected void requestLastLocation(final Consumer<Location> callback) {
        // If already bound, ask the service immediately
        if (service != null) {
            // A bound service answers at once and nothing is queued.
            service.getLastLocation(callback);
        } else {
            // Otherwise, add the query to the queue to ask for location first
            if (bound) {
                // Any existing binding is released before rebinding; the new binding's
                // onServiceConnected drains pendingCalls, including this request.
                unbindService(this);
            }
            // Queued as a "location" request with value 4 and its own listener, so callSocket
            // keeps that listener instead of the shared one; when a response with context
            // "location" arrives, the callback gets the last location from the bound service.
            pendingCalls.add(new SocketRequest("location", 4, (cxt, data) -> onLocationCallback(callback, cxt, data)));
            Intent intent = new Intent(this, QUPService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Responses with any other context are ignored.
     */
    private void onLocationCallback(final Consumer<Location> callback, final String context, final SocketResponse data) {
        if (context.equals("location")) {
            service.getLastLocation(callback);
        }
    }

    /**
     * Fills slots 0 and 5 with the bundled google_key string when they are empty and returns the
     * other slots as stored. The array from SessionManager is changed in place and must have at
     * least six entries.
     */
    protected String[] getGoogleKeysWithDefaults() {
        String[] googleKeys = SessionManager.getInstance(this).getGoogleKey();
        if (TextUtils.isEmpty(googleKeys[0])) {
            googleKeys[0] = getString(R.string.google_key);
        }
        if (TextUtils.isEmpty(googleKeys[5])) {
            googleKeys[5] = getString(R.string.google_key);
        }
        return googleKeys;
    }

    /**
     * Get map tokens on the current environment.
     */
    public void getMapToken() {
        // The payload is built from the stored device token, and mode 8 is set before the request
        // is sent or queued.
        JSONObject object = JsonRequests.getTokenMap(SessionManager.getInstance(this).getDeviceToken());
        SocketRequest request = new SocketRequest(object, "getTokenMapProvider");
        request.setMode(8);
        callSocket(request);
    }

    /**
     * Ask the service for an access token with the stored phone number and country.
     */
    public void getAccessToken() {
        // Does nothing without a service reference, and the call is not queued. Index 1 of the
        // stored pair is country JSON that Gson parses for its ISO code; index 0 is the phone
        // number.
        if (service != null) {
            String[] phoneCountry = DeviceDbHelper.getInstance(this).getPhoneNumberAndCountry();
            Country country = new Gson().fromJson(phoneCountry[1], Country.class);
            service.getToken(phoneCountry[0], country.getCountryISO());
        }
    }

    /**
     * Send the socket request through the service, or put it in the queue until the service is bound.
     *
     * @param request The socket request.
     */
    public synchronized void callSocket(SocketRequest request) {
        // Requests without their own listener get the injected QUpListener, so their responses
        // reach the shared listener.
        if (service != null) {
            if (request.getListener() == null) {
                request.setListener(listener);
            }
            service.callSocketAbstract(request);
        } else {
            // Without a service reference the request is queued and the binding recreated, as in
            // requestLastLocation.
            if (bound) {
                unbindService(this);
            }
            pendingCalls.add(request);
            Intent intent = new Intent(this, QUPService.class);
            bindService(intent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Handle responses from the socket connection to show different status to the user
     *
     * @param event The event from the given bus
     */
    private void handleConnectionEvent(final LoginEvent event) {
        // "disconnect" and "reconnecting" show a red or yellow strip that stays on screen,
        // cancelling any pending hide; "reconnect" acts on the action code and then schedules the
        // strip to hide after 4000 ms.
        switch (event.status) {
            case "disconnect":
                addConnectionView(R.string.no_connection, R.color.red);
                if (connectionView != null) {
                    connectionView.removeCallbacks(hideConnectionRunnable);
                }
                break;
            case "serverMsg":
                MessageDialogs.showMessage(this, event.data, this::goToSignIn);
                break;
            case "reconnect":
                // Action 7 opens the update screen, 3 shows the duplicated account dialog, and 6
                // shows the maintenance message and exits on confirm. Any other action turns an
                // existing strip green, so a reconnect with no strip on screen shows nothing.
                switch (event.action) {
                    case 7:
                        // Start update activity
                        startActivity(new Intent(this, UpdateActivity.class));
                        break;
                    case 3:
                        showDuplicatedAccountMessage();
                        break;
                    case 6:
                        MessageDialogs.showMessage(this, R.string.server_maintenance, this::exitApp);
                        break;
                    default:
                        if (connectionView != null) {
                            addConnectionView(R.string.connected, R.color.green);
                        }
                        break;
                }

                // The hide is scheduled only when a strip exists.
                if (connectionView != null) {
                    connectionView.postDelayed(hideConnectionRunnable, 4000);
                }
                break;
            case "reconnecting":
                addConnectionView(R.string.connecting, R.color.yellow);
                if (connectionView != null) {
                    connectionView.removeCallbacks(hideConnectionRunnable);
                }
                break;
            // Sends the user to sign in with the event data as "msg"; unlike goToSignIn, the
            // stored session is not reset.
            case "doAnything":
                cancelNotifications();
                Intent myIntent = new Intent(this, SignInActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                myIntent.putExtra("msg", event.data);
                startActivity(myIntent);
                finish();
                break;
            case "duplicatedAccount":
                showDuplicatedAccountMessage();
                break;
            default:
                break;
        }
    }


    /**
     * Finishes, stops the service, then ends the whole process with System.exit, so nothing after
     * this runs.
     */
    private void exitApp() {
        finish();
        stopService(new Intent(this, QUPService.class));
        System.runFinalization();
        System.exit(0);
    }

    /**
     * Resets the stored session before opening sign in; FLAG_ACTIVITY_CLEAR_TOP finishes
     * activities above an existing SignInActivity in the task.
     */
    private void goToSignIn() {
        cancelNotifications();
        SessionManager.getInstance(this).reset(this);
        Intent myIntent = new Intent(this, SignInActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    /**
     * Cancel all the previous notifications if they are still on display.
     */
    private void cancelNotifications() {
        // Clears every notification the app is showing.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Show the dialog that current user account has been used somewhere else, and then logs out on confirm.
     */
    private void showDuplicatedAccountMessage() {
        // The dialog's confirm action logs the user out through goToSignInFromDialog.
        MessageDialogs.showMessage(this, R.string.duplicated_account, this::goToSignInFromDialog);
    }

    /**
     * Same steps as goToSignIn, used as the confirm action of the duplicated account dialog.
     */
    private void goToSignInFromDialog() {
        cancelNotifications();
        SessionManager.getInstance(this).reset(this);
        Intent myIntent = new Intent(this, SignInActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);
        finish();
    }

    /**
     * A list of all modules used in the dependency injection
     */
    protected List<Object> getModules() {
        // Subclasses can override this to add modules; the list is read only when inject first
        // builds the graph.
        return Arrays.asList(
                new ActivityModule(this),
                new FragmentModule()
        );
    }

    /**
     * The first call extends the application graph with getModules(); later calls reuse that graph
     * until onDestroy clears it.
     */
    public void inject(Object object) {
        if (objectGraph == null) {
            PsgApplication application = (PsgApplication) getApplication();
            objectGraph = application.getAppGraph().plus(getModules().toArray());
        }

        objectGraph.inject(object);
    }

    /**
     * Start the declared activity clearing the history
     *
     * @param clazz The activity class
     */
    protected final void startActivityClearTop(final Class<? extends BaseActivity> clazz) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing instance of clazz in the
        // task.
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reuses an existing strip and changes only its text and color; otherwise builds a full-width
     * white-text strip layered over the content with addContentView.
     */
    public void addConnectionView(final int textResource, final int backgroundResource) {
        // display a connection view added to the window content
        if (connectionView == null) {
            ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            connectionView = new TextView(BaseActivity.this);
            connectionView.setLayoutParams(contentParams);
            connectionView.setPadding(0, 1, 0, 1);
            connectionView.setGravity(Gravity.CENTER);
            connectionView.setTextColor(Color.WHITE);
            connectionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            getWindow().addContentView(connectionView, contentParams);
        }

        connectionView.setBackgroundResource(backgroundResource);
        connectionView.setText(textResource);
        connectionView.setVisibility(View.VISIBLE);
    }

    /**
     * Manage a list of disposables and cancel them when the current activity is destroyed.
     *
     * @param subscription The disposable need to be cancelled when the activity is destroyed
     */
    protected final void addSubscription(final Disposable subscription) {
        // Held until clearSubscriptions runs in onDestroy.
        disposables.add(subscription);
    }

    /**
     * Cancelling all the remaining disposables at once. This is called when
     * the current activity is destroyed.
     */
    protected final void clearSubscriptions() {
        // clear disposes every held Disposable, and the container can still take new ones
        // afterwards.
        disposables.clear();
    }

    /**
     * Shows banners only when the stored applyTo value equals "other view", ignoring case; an
     * empty or other value removes the overlay.
     */
    public void setupAdds() {
        // Display banners if defined on this page
        String adsPosition = SessionManager.getInstance(getApplicationContext()).getApplyTo();

        if (!TextUtils.isEmpty(adsPosition) && adsPosition.equalsIgnoreCase("other view")) {
            // The banners are registered for all other pages other than the home page
            addAdsView();
        } else {
            //hide adds if it is not applyTo other view
            removeAdsView();
        }
    }

    /**
     * Adds the banner view on top of the current page
     */
    @SuppressLint("InflateParams")
    public void addAdsView() {
        // Does nothing when an overlay is already set, when no banners are stored, or after the
        // user closed ads in this process.
        if (adsView == null) {
            List<Banner> banners = SessionManager.getInstance(getApplicationContext()).getBanners();
            if (banners != null && banners.size() > 0) {
                // Display banners if defined on this page
                if (!adsEnabled) {
                    return;
                }
                ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                String applyTo = SessionManager.getInstance(getApplicationContext()).getApplyTo();
                // applyTo picks the layout: "other view" inflates ads_view and any other value
                // inflates ads_home_view.
                if (!TextUtils.isEmpty(applyTo) && applyTo.equalsIgnoreCase("other view")) {
                    adsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_view, null, false);
                } else {
                    adsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.ads_home_view, null, false);
                }
                adsView.setLayoutParams(contentParams);
                final ImageView adImage = adsView.findViewById(R.id.imvAds);
                ImageButton closeButton = adsView.findViewById(R.id.btnClose);

                RelativeLayout adsParentView = adsView.findViewById(R.id.llParent);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adsParentView.getLayoutParams();

                // Pins the banner container to the bottom of the inflated layout.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);

                getWindow().addContentView(adsView, contentParams);
                if (adsRotator == null) {
                    adsRotator = new AdsRotator(adImage, banners);
                }
                // Any pending post is removed before posting, so only one rotation chain runs.
                handler.removeCallbacks(adsRotator);
                handler.post(adsRotator);
                closeButton.setOnClickListener(this::onAdsCloseClicked);
            }
        }
    }

    /**
     * The static flag is set before removing, so addAdsView returns early in every activity from
     * then on.
     */
    private void onAdsCloseClicked(View view) {
        adsEnabled = false;
        removeAdsView();
    }

    /**
     * Acts only on a visible overlay; an overlay hidden after a failed image load keeps its
     * reference, so addAdsView builds no other while it stays set. The view stays in the window,
     * hidden; only the references are dropped.
     */
    public void removeAdsView() {
        if (adsView != null && adsView.getVisibility() == View.VISIBLE) {
            adsView.setVisibility(View.GONE);
            if (adsRotator != null) {
                handler.removeCallbacks(adsRotator);
            }
            adsRotator = null;
            adsView = null;
        }
    }

    /**
     * Hides the strip and drops the reference; the hidden view stays in the window, and the next
     * addConnectionView adds a new one.
     */
    public void removeConnectionView() {
        if (connectionView != null && connectionView.getVisibility() == View.VISIBLE) {
            connectionView.setVisibility(View.GONE);
            connectionView = null;
        }
    }

    /**
     * Fires on provider changes and reruns the provider check with code 1170, whose result returns
     * to onActivityResult.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocationPermissionUtils.isProviderEnabled(BaseActivity.this, 1170, null);
        }
    };
}
