package com.mivitra.taxi.client.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.mivitra.taxi.client.core.app.PsgApplication;
import com.mivitra.xcar.R;
import com.squareup.otto.Bus;

import io.reactivex.functions.Consumer;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceDbHelper;
import unnamed.JsonRequests;
import unnamed.LoginEvent;
import unnamed.SessionData;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.SocketResponse;

/**
 * Holds the socket.io connection to the dispatch server. Requests are sent with their JSON and an
 * acknowledgement, whose answer goes to the request's listener on the main thread; requests made
 * while there is no connection wait for it. Modes: 1 register, 2 location is available, 3 close
 * the connection, 4 answer "location" at once, 5 logout, 7 quiet (a failure is not reported), 8
 * fails at once without a connection.
 */
public class QUPService extends Service {
    /**
     * How long an answer may take before its request counts as failed.
     */
    private static final long TIMEOUT = 20000;
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SocketRequest> waiting = new ArrayList<>();
    private final List<Consumer<Location>> locationCallbacks = new ArrayList<>();
    @Inject
    Bus bus;
    @Inject
    QUpListener listener;
    private Socket socket;
    private String server;
    /**
     * Set while the app itself has closed the connection: it opens again on the next request.
     */
    private boolean closed;

    public class LocalBinder extends Binder {
        public QUPService getService() {
            return QUPService.this;
        }
    }

    private final LocationListener locationListener = location -> {
        List<Consumer<Location>> callbacks = new ArrayList<>(locationCallbacks);
        locationCallbacks.clear();
        for (Consumer<Location> callback : callbacks) {
            accept(callback, location);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ((PsgApplication) getApplication()).getAppGraph().inject(this);
        // The notifications of the server's pushes are posted on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("channel_01", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Connects; a start by the user (the launch screen) also registers, and its answer goes to the
     * screens as a ServerResponse.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        connect();
        if (intent != null && intent.getBooleanExtra("startByUser", false)) {
            register(true);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (socket != null) {
            closed = true;
            socket.off();
            socket.close();
        }
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void callSocketAbstract(SocketRequest request) {
        switch (request.getMode()) {
            case 2:
                startLocationUpdates();
                return;
            case 3:
                closed = true;
                if (socket != null) {
                    socket.disconnect();
                }
                return;
            case 4:
                answer(request, new JSONObject());
                return;
            default:
                break;
        }
        if (socket != null && socket.connected()) {
            emit(request);
            return;
        }
        connect();
        if (request.getMode() == 8) {
            answer(request, null);
        } else {
            waiting.add(request);
        }
    }

    /**
     * Gives the freshest location the device knows, or the next one it gets.
     */
    public void getLastLocation(Consumer<Location> callback) {
        Location best = null;
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (best != null) {
            accept(callback, best);
        } else {
            locationCallbacks.add(callback);
            startLocationUpdates();
        }
    }

    /**
     * Asks the server to send a sign-in code to the phone; the answer is a SendCodeResponse.
     */
    public void getToken(String phone, String countryISO) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("countryISO", countryISO);
            json.put("fleetId", DeviceDbHelper.getInstance(this).getFleetId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callSocketAbstract(new SocketRequest(json, "sendVerifyCode"));
    }

    /**
     * Opens the connection unless it is open or opening (socket.io then reconnects by itself). A
     * changed server address, or a connection the app closed, gets a new socket.
     */
    private void connect() {
        String url = DeviceDbHelper.getInstance(this).getServer();
        if (socket != null && url.equals(server) && !closed) {
            return;
        }
        if (socket != null) {
            socket.off();
            socket.close();
        }
        // A connection of its own (not one shared through socket.io's cache), new after a close,
        // over a websocket from the start (no polling to upgrade from, where emits were lost).
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{WebSocket.NAME};
        try {
            socket = IO.socket(url, options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        server = url;
        closed = false;
        socket.on(Socket.EVENT_CONNECT, args -> handler.post(this::onConnected));
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> handler.post(this::failWaiting));
        socket.on(Socket.EVENT_DISCONNECT, args -> handler.post(() -> {
            if (!closed) {
                bus.post(new LoginEvent("disconnect", 0, null));
            }
        }));
        socket.on(Socket.EVENT_RECONNECTING, args -> handler.post(() -> bus.post(new LoginEvent("reconnecting", 0, null))));
        for (String push : QUpImplement.PUSHES) {
            socket.on(push, args -> handler.post(() -> {
                JSONObject data = json(args);
                listener.onResponse(push, new SocketResponse(null, data != null ? data : new JSONObject()));
            }));
        }
        socket.connect();
    }

    /**
     * Registers first (unless a screen's register is waiting), then sends what waited.
     */
    private void onConnected() {
        List<SocketRequest> requests = new ArrayList<>(waiting);
        waiting.clear();
        Collections.sort(requests, (a, b) -> Boolean.compare(a.getMode() != 1, b.getMode() != 1));
        if (requests.isEmpty() || requests.get(0).getMode() != 1) {
            register(false);
        }
        for (SocketRequest request : requests) {
            callSocketAbstract(request);
        }
    }

    private void failWaiting() {
        List<SocketRequest> requests = new ArrayList<>(waiting);
        waiting.clear();
        for (SocketRequest request : requests) {
            answer(request, null);
        }
    }

    /**
     * Registers the stored passenger (an empty request when nobody has signed in). Only the
     * answer to a start by the user goes out as a ServerResponse; the service's own register on a
     * (re)connection is answered as "reconnect".
     */
    private void register(boolean byUser) {
        SessionData user = SessionManager.getInstance(this).getUser();
        SocketRequest request = new SocketRequest(user.getUserId() != null ? JsonRequests.getJSONAuthorise(user, this, "") : new JSONObject(), "register");
        request.setMode(1);
        request.setListener(byUser ? listener : (event, data) -> listener.onResponse("reconnect", data));
        callSocketAbstract(request);
    }

    private void emit(SocketRequest request) {
        AtomicBoolean answered = new AtomicBoolean();
        Runnable timeout = () -> {
            answered.set(true);
            answer(request, null);
        };
        handler.postDelayed(timeout, TIMEOUT);
        socket.emit(request.getEvent(), new Object[]{request.getData()}, args -> handler.post(() -> {
            if (!answered.getAndSet(true)) {
                handler.removeCallbacks(timeout);
                answer(request, json(args));
            }
        }));
    }

    /**
     * Hands the answer (null when there is none) to the request's listener, or the shared one.
     */
    private void answer(SocketRequest request, JSONObject data) {
        if (data == null && request.getMode() == 7) {
            return;
        }
        QUpListener target = request.getListener() != null ? request.getListener() : listener;
        target.onResponse(request.getEvent(), new SocketResponse(request.getData(), data));
    }

    private static JSONObject json(Object[] args) {
        return args.length > 0 && args[0] instanceof JSONObject ? (JSONObject) args[0] : null;
    }

    private void startLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 10000, 10, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private static void accept(Consumer<Location> callback, Location location) {
        try {
            callback.accept(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
