/*
 * Shows one booking in detail and keeps it current. The booking is loaded from SessionManager by
 * id, bindBook picks a panel layout by its status, and a map shows pickup, destination and driver
 * markers with a route. Server traffic goes out through callSocket as named socket events and
 * comes back through Otto @Subscribe handlers, so most user actions are split into a send method
 * and a later response handler. Several flows park a value in a field between those two halves:
 * pendingDestination, pendingNote and statusAtRequest. The fields book, mapReady and
 * lifecycleState decide what incoming events may change.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.internal.LinkedTreeMap;
import com.mivitra.mapprovider.map.QUpMap;
import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.taxi.client.core.control.RoundedImageView;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxi.library.ui.PulsatorLayout;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotMeEvent;
import unnamed.UpdateDestinationEvent;
import unnamed.UpdateExDestinationEvent;
import unnamed.ShareLocationEvent;
import unnamed.LoginEvent;
import unnamed.ViewUtils;
import unnamed.DateFormatter;
import unnamed.PolylineDecoder;
import unnamed.MessageDialogs;
import unnamed.CurrencyUtil;
import unnamed.SchedulerTransformer;
import unnamed.JsonRequests;
import unnamed.CancelResponseEvent;
import unnamed.ReceiptDetailRequest;
import unnamed.NotificationReceiptRequest;
import unnamed.BookUpdateEvent;
import unnamed.UpdateLocationEvent;
import unnamed.UpdateReceiptEvent;
import unnamed.ApiFactory;
import unnamed.TextUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import unnamed.PlacesApiClient;
import unnamed.PlacesCallback;
import unnamed.LocationProvider;
import unnamed.MapMarker;
import unnamed.Location2;
import unnamed.DirectionResponse;
import unnamed.PlacesResponse;
import unnamed.LocationResult;
import unnamed.BaseActivity;
import unnamed.NavigationEvent;
import unnamed.SocketRequest;
import unnamed.DeviceDbHelper;
import unnamed.SessionManager;
import unnamed.EtaFare;
import unnamed.Booking;
import unnamed.Eta;
import unnamed.MarkerAnimator;
import unnamed.FleetApi;
import unnamed.ErrorLogger;
import unnamed.CancelAmountEvent;
import unnamed.DriverInfoEvent;
import unnamed.EditNoteEvent;
import unnamed.FleetInfoEvent;

/**
 * Every handler below reads the field book, which bindBook sets. onCreate finishes the activity
 * instead of binding when the booking id is not found in the session store.
 */
public class MyBookDetailActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult and permission requests. onActivityResult and
     * onRequestPermissionsResult switch on them, so each value must stay distinct.
     * requestCodeFirst is matched but takes no action, and the messages screen uses 1001 directly.
     */
    private final int requestCodeFirst = 1;
    private final int requestCodeSearch = 2;
    private final int requestCodeCall = 102;
    private final int requestCodeSos = 103;
    /**
     * Multiplier applied to route durations in drawRoute. At -1 no fleet value has arrived yet,
     * and drawRoute skips the ETA title while it is negative. It is static, so the last value from
     * onGetFleetInfoResponse is shared by every instance of this activity.
     */
    private static float timeFactor = -1;
    private ActionBar actionBar;
    private Booking book;
    /**
     * -1 before the first onResume, 1 after onPause, 2 after onResume. onResume re-subscribes to
     * driver tracking only when coming from 1, and onUpdateLocation ignores driver updates unless
     * it is 2.
     */
    private int lifecycleState = -1;
    /**
     * Read from the "from" extra. A value of 1 makes leaveScreen relaunch the main activity. A
     * value of 2 makes bindBook start the cancel flow at once and makes goToMainAfterCancel post
     * NavigationEvent(4) instead of 3.
     */
    private int fromSource;
    /**
     * Set only in onMapLoaded. Until then, location updates are dropped and bindBook skips marker
     * placement, so onMapLoaded places the first markers.
     */
    private boolean mapReady;
    private QUpMap map;
    /**
     * Built lazily by getDirectionApi and reset to null on an auth error, so the next route
     * request builds a client with the current map token. onDestroy cleans it.
     */
    private PlacesApiClient directionApi;
    private MapMarker<Object> driverMarker;
    /**
     * Holds either the pickup pin or the destination pin, depending on the booking status when
     * updateMapMarkers last ran.
     */
    private MapMarker<Object> destinationMarker;
    /**
     * Marker for the first extra destination only; updateMapMarkers removes it in every status
     * except 2.
     */
    private MapMarker<Object> extraDestinationMarker;
    /**
     * Marker for the engaged-destination point taken from driver location updates;
     * clearDestinations removes it.
     */
    private MapMarker<Object> destinationsMarker;
    /**
     * Polyline objects returned by map.addPolyline, kept so clearPolylines can remove them from
     * the map.
     */
    private ArrayList<Object> polylines;
    /**
     * Booking status captured when a route is requested. A directions response is drawn only if
     * the status is still the same, so a slow reply for an old leg cannot overwrite the current
     * one.
     */
    private int statusAtRequest;
    private String iconOnMap;
    /**
     * Place chosen in SearchLocationActivity. It is held from the ETA request until an update
     * response applies it to the booking. Main and extra destination edits share it, so a second
     * edit started before the first response overwrites it.
     */
    private Location2 pendingDestination;
    /**
     * Note text sent to the server; it is copied into the booking only when onEditNoteResponse
     * reports success.
     */
    private String pendingNote;
    private MarkerAnimator markerAnimator;
    /**
     * Local copy of the booking's share flag. It changes when the server confirms a request, not
     * when the user taps.
     */
    private boolean shareLocation;
    /**
     * Previous driver position and metres gathered since the last route redraw. onUpdateLocation
     * uses them to redraw the route roughly every 30 metres instead of on every update.
     */
    private Location lastLocation = null;
    private double distanceTravelled = 0.0;

    @BindView(R.id.btnCancelBook)
    Button mBtnCancel;

    @BindView(R.id.containerDriver)
    LinearLayout mContentInfo;

    @BindView(R.id.containerButton)
    LinearLayout mContentButton;

    @BindView(R.id.btnCall)
    Button mBtnCall;

    @BindView(R.id.btnMessage)
    Button mBtnMessage;

    @BindView(R.id.btnSOS)
    ImageButton btnSOS;

    @BindView(R.id.btnShareLocation)
    ImageButton btnShareLocation;

    @BindView(R.id.btnLinkTrack)
    Button btnLinkTrack;

    @BindView(R.id.llExDestination)
    View llExDestination;

    @BindView(R.id.viewBelowAddAddress)
    View viewBelowAddAddress;

    @BindView(R.id.llParentScroll)
    LinearLayout llParentScroll;

    @BindView(R.id.llScroll)
    LinearLayout mScrollView;

    @BindView(R.id.tvEditExDestination)
    ImageButton tvEditExDestination;

    @BindView(R.id.tvDestination)
    TextView tvDestination;

    @BindView(R.id.tvEditToBook)
    ImageButton tvEditToBook;

    @BindView(R.id.tvDiscount)
    TextView tvDiscount;

    /**
     * Set to false by bindBook for status 0 in one-booking-on-demand mode while dispatch is not
     * stopped. onBackPressed then ignores the back key, and the home arrow is hidden.
     */
    private boolean canGoBack = true;
    public MyBookDetailActivity()
    {
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_book_detail_activity;
    }

    /**
     * A saved bundle takes priority over the intent, so a recreated activity keeps its booking id,
     * lifecycle state and source. The notification receipt request is posted only on a fresh
     * launch, so recreation does not repeat it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        actionBar = getSupportActionBar();
        String bookId;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("book");
            lifecycleState = savedInstanceState.getInt("state");
            fromSource = savedInstanceState.getInt("from");
        } else {
            bookId = getIntent().getStringExtra("book");
            fromSource = getIntent().getIntExtra("from", 0);
            if (getIntent().getBooleanExtra("is_from_notification", false))
            {
                bus.post(new NotificationReceiptRequest(bookId));
            }
        }
        // The id may refer to a booking that is no longer in the session store. In that case
        // openMyBookings opens the main activity and this one finishes before any view is bound.
        Booking book = SessionManager.getInstance(this).getBook(bookId);
        if (book == null) {
            // invalid id
            openMyBookings();
            finish();
            return;
        }
        // dismiss this booking's notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the notification for this booking, identified by the "direct_tag" tag and the
        // booking's hashCode.
        if (notificationManager != null)
            notificationManager.cancel("direct_tag",book.hashCode());

        // runOnUiThread runs the action at once when already on the main thread, so the map view
        // is looked up before bindBook. The map itself becomes usable later, in onMapLoaded.
        runOnUiThread(() -> setupMap());

        bindBook(book);
        // setupAdds is called only for statuses 4, 5 and 0.
        if (book.getStatus() == Booking.PRE
                || book.getStatus() == Booking.CONFIRM_PRE
                || book.getStatus() == Booking.PENDING) setupAdds();
        // Promo text is shown only when the session enables it and the booking carries a value;
        // otherwise tvDiscount keeps its layout visibility.
        if (SessionManager.getInstance(this).isShowPromo() && book.getPromoValue() != null)
        {
            tvDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText(book.getPromoValue());
        }
    }

    /**
     * Opens QUpMainActivity with NavigationEvent(2, false) in the "event" extra. It is used
     * wherever the booking can't be shown and when fromSource is 1.
     */
    private void openMyBookings(){
        NavigationEvent event = new NavigationEvent(2, false);
        Intent i = new Intent(this, QUpMainActivity.class);
        i.putExtra("event", event);
        startActivity(i);
    }

    /**
     * Saves only the booking id, not the booking. onCreate reloads the booking from
     * SessionManager, so after recreation the screen survives only if the session store still
     * holds it.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("book", book.getBookId());
        savedInstanceState.putInt("state", lifecycleState);
        savedInstanceState.putInt("from", fromSource);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Reuses this screen for another booking id. bindBook rebinds the panels, but map markers are
     * refreshed there only when mapReady. An id no longer in the session store leaves for the main
     * activity, as onCreate does.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String bookId = intent.getStringExtra("book");
        fromSource = intent.getIntExtra("from", 0);
        Booking book = SessionManager.getInstance(this).getBook(bookId);
        if (book == null) {
            // invalid id, as in onCreate
            openMyBookings();
            finish();
            return;
        }
        bindBook(book);
    }

    /**
     * lifecycleState 1 means a pause happened and onPause unsubscribed from the driver. For
     * statuses 1, 2 and 6 this asks again for the driver's position and subscribes again. On the
     * first resume lifecycleState is -1 and this is skipped; updateMapMarkers sends the
     * subscription once the map loads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (map != null) map.onResume();
        if(lifecycleState == 1)
        {
            switch (book.getStatus()) {
                case Booking.CONFIRM:
                case Booking.IN_CAR:
                case Booking.ARRIVED:
                    if (!TextUtils.isEmpty(book.getDriverUserId()))
                    {
                        sendSubscriptionEvent("getTrackingDrv",book.getDriverUserId());
                        sendSubscriptionEvent("subscribe",book.getDriverUserId());
                    }
                    break;
            }
        }
        lifecycleState = 2;
    }

    /**
     * Unsubscribing stops driver location pushes while the screen is hidden. lifecycleState is set
     * before super, so onUpdateLocation already ignores updates.
     */
    @Override
    public void onPause() {
        if (map != null) map.onPause();
        lifecycleState = 1;
        if (book != null && !TextUtils.isEmpty(book.getDriverUserId()))
            sendSubscriptionEvent("unSubscribe",book.getDriverUserId());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (directionApi != null) directionApi.clean();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.action_scroll_sos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home arrow goes through leaveScreen like the back key but does not check canGoBack;
     * bindBook hides the arrow when back is blocked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                leaveScreen();
                return true;
            case R.id.actionScroll:
                toggleScrollPanel();
                return true;
        } return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates a dialog whose call button runs onCallPoliceClick. onRequestPermissionsResult calls
     * this method again after CALL_PHONE is granted, so the user sees the dialog a second time
     * rather than the call starting directly.
     */
    @OnClick(R.id.btnSOS)
    protected void onSOSClick()
    {
        View view = getLayoutInflater().inflate(R.layout.dialog_sos,null,false);
        Button callPoliceButton = view.findViewById(R.id.btnCallPolice);
        callPoliceButton.setOnClickListener(view1 -> onCallPoliceClick(view1));
        MessageDialogs.showMessage(this, view,getString(R.string.close));
    }

    /**
     * Sends the SOS location first, then places the call. The number comes from the device
     * database and falls back to the session default when empty. Without CALL_PHONE it only
     * requests permission and returns; the location has already been sent, so a retry sends it
     * again. Any exception is printed and the dialog stays open.
     */
    private void onCallPoliceClick(View view){
        try {
            sendCurrentSosLocation();
            String number = DeviceDbHelper.getInstance(this).getSOSNumber();
            if (TextUtils.isEmpty(number)) {
                number = SessionManager.getInstance(this).getSOSDefault();
            }
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.CALL_PHONE},
                        requestCodeSos);
                return;
            }
            String uri = "";
            if (!TextUtils.isEmpty(number)) uri = "tel: " + number;
            Intent sosIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(sosIntent);
            MessageDialogs.closeMessage();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks for the last known location and passes it to sendSosLocation, which does nothing when
     * no location is available.
     */
    private void sendCurrentSosLocation(){
        requestLastLocation(location -> sendSosLocation(location));
    }

    /**
     * geo is sent longitude first, then latitude. The marker code reads the same [lon, lat] order
     * back as position[0] and position[1].
     */
    private void sendSosLocation(Location location){
        if (location != null)  {
            JSONObject request = new JSONObject();
            try {
                List<Double> geo = new ArrayList<>();
                geo.add(location.getLongitude());
                geo.add(location.getLatitude());
                request.put("geo", new JSONArray(geo));
                request.put("bookId", book.getBookId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callSocket(new SocketRequest(request, "sos"));
        }
    }

    /**
     * Enabling goes through the dialog from showShareLocationDialog, and disabling asks for
     * confirmation. Either way only a request is sent; updateShareLocationResponse changes the
     * state when the server agrees.
     */
    @OnClick(R.id.btnShareLocation)
    protected void onShareLocationClick(){
        if (!shareLocation) { //enable
            showShareLocationDialog();
        } else { // disable
            MessageDialogs.showMessageConfirm(this, R.string.confirm_disable_share, () -> disableShareLocation());
        }
    }

    private void disableShareLocation(){
        sendShareLocation(false);
    }

    private void showShareLocationDialog() {
        View view = getLayoutInflater().inflate(R.layout.share_location_dialog, null, false);
        MessageDialogs.showMessageConfirm(this, view, () ->  enableShareLocation());
    }

    private void enableShareLocation() {
        sendShareLocation(true);
    }

    /**
     * Sends the "updateShareLocation" socket event with the requested value; the reply arrives as
     * a ShareLocationEvent.
     */
    private void sendShareLocation(boolean enable){
        try {
            JSONObject request = new JSONObject();
            request.put("bookId", book.getBookId());
            request.put("shareLocation", enable);
            callSocket(new SocketRequest(request, "updateShareLocation"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each OK reply inverts the current flag instead of reading a value from the reply. A reply
     * that is not OK leaves the flag and icon unchanged.
     */
    @Subscribe
    public void updateShareLocationResponse(ShareLocationEvent event) {
        if (event.isOK()) {
            shareLocation = !shareLocation;
            applyShareLocation();
        }
    }

    /**
     * Matches the share icon to shareLocation and stores the flag both device-wide and on this
     * booking in SessionManager.
     */
    private void applyShareLocation(){
        if (shareLocation) {
            btnShareLocation.setBackgroundResource(R.drawable.ic_share_enable);
        } else {
            btnShareLocation.setBackgroundResource(R.drawable.ic_share_disable);
        }
        DeviceDbHelper.getInstance(this).updateShareLocation(shareLocation);
        SessionManager.getInstance(this).updateShareLocationByBook(book.getBookId(), shareLocation);
    }

    /**
     * With no calling activity, the main activity is brought to the top. When the screen was
     * started for a result, it relaunches the main activity only for fromSource 1. The activity
     * finishes in every case.
     */
    private void leaveScreen(){
        if (getCallingActivity() == null) {
            startActivityClearTop(QUpMainActivity.class);
        } else {
            if(getIntent() != null){
                if (fromSource == 1) openMyBookings();
            }
        }
        finish();
    }

    /**
     * When canGoBack is false the back key does nothing.
     */
    @Override
    public void onBackPressed() {
        if (canGoBack)
            leaveScreen();
    }

    /**
     * Needs a driver phone to continue, but dials the vehicle phone when one exists. After
     * CALL_PHONE is granted, onRequestPermissionsResult calls this method again and the call
     * starts.
     */
    @OnClick(R.id.btnCall)
    void onCallClick() {
        try {
            String phone = book.getDriverPhone();
            String vhcPhone = book.getVhcPhone();
            if(TextUtils.isEmpty(phone)){
                MessageDialogs.showToast(this, R.string.none_phone, false);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                        requestCodeCall);
                return;
            }
            String uri = "";
            if (!TextUtils.isEmpty(vhcPhone))
                uri = "tel: " + vhcPhone;
            else
                uri = "tel: " + phone;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            startActivity(callIntent);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Fetches a tracking link base for the device's fleet. The subscription is registered with
     * addSubscription, and errors go to showConnectionError.
     */
    @OnClick(R.id.btnLinkTrack)
    void onLinkTrackClick() {
        String fleet = DeviceDbHelper.getInstance(this).getFleetId();
        FleetApi api = ApiFactory.createApi(this,FleetApi.class);
        addSubscription(api.getLinkTrack(fleet)
                .compose(SchedulerTransformer.apply())
                .subscribe(response -> shareTrackingLink(response), throwable -> showConnectionError(throwable)));
    }

    /**
     * The reply is a Gson map, in which JSON numbers arrive as Double; hence the cast and the
     * comparison with 200.0. The booking token is appended to the response string, so a response
     * "X" and token "Y" share "XY". Any other code or reply type does nothing.
     */
    private void shareTrackingLink(Object object){
        if (object instanceof LinkedTreeMap) {
            LinkedTreeMap parent = (LinkedTreeMap) object;
            double returnCode = (double) parent.get("returnCode");
            String link = String.valueOf(parent.get("response"));
            link += book.getToken();
            if (returnCode == 200.0)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
            }
        }
    }

    private void showConnectionError(Throwable throwable) {
        ErrorLogger.error(throwable);
        MessageDialogs.showToast(this, getString(R.string.no_connection_try_again), true);
    }

    /**
     * After confirmation, sendNotMe sends the "notMe" request, and onNotMeResponse handles the
     * reply.
     */
    @OnClick(R.id.btnWrongPsg)
    void onWrongPsgClick() {
        MessageDialogs.showMessageConfirm(MyBookDetailActivity.this, R.string.confirm_wrong_psg, R.string.no_thank, R.string.yes_wrong_psg, () -> sendNotMe());
    }

    /**
     * Sends "notMe" with this booking id and shows a progress dialog.
     */
    private void sendNotMe()
    {
        try{
            JSONObject json = new JSONObject();
            json.put("bookId", book.getBookId());
            MessageDialogs.showProgress(this);
            callSocket(new SocketRequest(json,"notMe"));
        }catch (JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * Only grantResults[0] is checked, since each request asks for a single permission. A grant
     * for requestCodeCall retries the call, and a grant for requestCodeSos reopens the SOS dialog.
     * Denials and other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case requestCodeCall:
                    onCallClick();
                    break;
                case requestCodeSos:
                    onSOSClick();
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            // permission not granted
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Whether mScrollView is shown decides the direction, so repeated taps alternate between slide
     * up and slide down.
     */
    private void toggleScrollPanel(){
        if (!mScrollView.isShown()) {
            ViewUtils.slideUp(this,llParentScroll,mScrollView);
        } else {
            ViewUtils.slideDown(this,llParentScroll,mScrollView);
        }
    }

    /**
     * First half of cancelling: asks the server for the cancellation charge with
     * "getCancelAmount". onGetCancelAmount shows the confirmation, and sendCancelJob sends the
     * actual cancel. bindBook also runs this automatically when fromSource is 2.
     */
    @OnClick(R.id.btnCancelBook)
    void onCancelClick() {
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", book.getBookId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageDialogs.showProgress(this);
        callSocket(new SocketRequest(json, "getCancelAmount"));
    }

    /**
     * Second half of cancelling, after the user confirms. The reply arrives in onCancelResponse,
     * which closes the progress shown here.
     */
    private void sendCancelJob(){
        MessageDialogs.showProgress(this);

        JSONObject jsonObj = JsonRequests.getJSONCancelJob(book.getFleetId(), book.getBookId());
        SocketRequest request = new SocketRequest(jsonObj, "cancel");
        request.setMode(8);
        callSocket(request);
    }

    /**
     * Opens the messages screen for this booking; request code 1001 has no branch in
     * onActivityResult.
     */
    @OnClick(R.id.btnMessage)
    void onMessageClick() {
        Intent intent = new Intent(this, MessagesActivity.class);
        intent.putExtra("book", book.getBookId());
        startActivityForResult(intent, 1001);
    }

    /**
     * The edit box limits the note to 100 characters and places the cursor after the current note.
     */
    @OnClick(R.id.tvEditNote)
    void onEditNoteClick() {
        EditText editText = new EditText(this);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(100);
        editText.setFilters(filterArray);
        editText.setText(book.getNote());
        editText.setSelection(editText.length());
        MessageDialogs.showMessageConfirm(this,editText, () -> submitNote(editText));
    }

    /**
     * An empty note, or one equal to the current note, sends nothing, so a note can't be cleared
     * from here.
     */
    private void submitNote(EditText editText)
    {
        String note = editText.getText().toString();
        if (TextUtils.isEmpty(note) || note.equals(book.getNote())) return;
        sendNote(note);
    }

    private void sendNote(String note)
    {
        JSONObject json = new JSONObject();
        pendingNote = note;
        try {
            json.put("note", note);
            json.put("bookId", book.getBookId());

            callSocket(new SocketRequest(json, "editNoteBooking"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call from the driver marker's native marker and reused for later moves
     * of that marker; a new driver marker drops it.
     */
    private void animateDriverMarker(LatLng to){
        if(markerAnimator == null) {
            markerAnimator = new MarkerAnimator(driverMarker.getMarker());
        }
        markerAnimator.animate(to);
    }

    /**
     * Closes the progress from sendCancelJob. With code 1 and this booking id, it either shows the
     * charged amount rounded by currency before leaving, or leaves at once. Code 1 for another
     * booking is ignored. Any other code shows cancel_failed and the screen stays.
     */
    @Subscribe
    public void onCancelResponse(CancelResponseEvent event) {
        MessageDialogs.closeMessage();
        JSONObject response = (JSONObject)event.getObject();
        try {
            if (response.getInt("code") == 1) {
                if (book.getBookId().equals(response.getString("bookId"))) {
                    boolean charge = response.getBoolean("charge");

                    if (charge) {
                        String netFare = response.getString("total");
                        double value = Double.parseDouble(netFare);
                        String currencyISO = response.getString("currencyISO");
                        String message = getString(R.string.inform_cancel_charged, CurrencyUtil.roundNumber(currencyISO, value));
                        MessageDialogs.showMessage(this, message, () -> goToMainAfterCancel());
                    } else{
                        goToMainAfterCancel();
                    }
                }
            } else {
                MessageDialogs.showMessage(this, R.string.cancel_failed);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * fromSource 2 posts NavigationEvent(4), and anything else posts NavigationEvent(3). CLEAR_TOP
     * removes activities above the main one before this one finishes.
     */
    private void goToMainAfterCancel(){
        NavigationEvent event;
        if (fromSource == 2)
            event = new NavigationEvent(4);
        else
            event = new NavigationEvent(3);
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("event", event);
        startActivity(intent);
        finish();
    }

    /**
     * Removes the engaged-destination marker and forgets the point on the booking, so
     * updateDestinationsMarker draws nothing until a new point arrives.
     */
    private void clearDestinations()
    {
        if (destinationsMarker != null)
        {
            destinationsMarker.remove();
            destinationsMarker = null;
        }
        book.setDestinations(null);
    }

    /**
     * Handles driver position pushes. A null user id is treated as this driver's update. Updates
     * are ignored until the map is ready and while the screen is not resumed.
     */
    @Subscribe
    public void onUpdateLocation(UpdateLocationEvent event) {
        if (!mapReady) return;

        if(event.getUserId() == null || event.getUserId().equals(book.getDriverUserId())) {
            // update driver location
            if (this.lifecycleState != 2) return;
            // Each destination with status "engaged" and a geo point replaces the booking's
            // destinations point, so with several the last one wins. With no destinations the
            // marker is cleared, unless the event asks to focus the direction.
            if (event.getDestination() != null && event.getDestination().size() > 0)
            {
                for (UpdateLocationEvent.Destination destination : event.getDestination())
                {
                    if ("engaged".equals(destination.status)
                            && destination.destination.getGeo() != null)
                    {
                        // show destinations marker to passenger
                        Booking.LatLng2 des = new Booking.LatLng2(destination.destination.getGeo());
                        book.setDestinations(des);
                        updateDestinationsMarker();
                    }
                }
            }
            else if (!event.isFocusDirection())
            {
                clearDestinations();
            }
            if (driverMarker != null) {
                LatLng latLng = map.target();
                // Follows the driver only while the camera is already near it: the target must be
                // within 0.002 degrees in both latitude and longitude. For example, a camera at
                // latitude 10.0000 and a driver at 10.0015 re-centres, but a driver at 10.0030
                // does not, so a map panned away is left alone.
                if (latLng != null && (Math.abs(latLng.latitude - event.getLat()) < 0.002)
                        && (Math.abs(latLng.longitude - event.getLon()) < 0.002))
                    map.newLatLngZoom(new LatLng(event.getLat(), event.getLon()), true);
                LatLng to = new LatLng(event.getLat(), event.getLon());
                animateDriverMarker(to);
            }
            else { //create driver marker
                // The first update creates the marker centred on the point, applies any fleet icon
                // already known, and moves the camera there without animation.
                driverMarker = new MapMarker.Builder<>()
                        .resId(R.drawable.ic_driver)
                        .lat(event.getLat())
                        .lon(event.getLon())
                        .anchorX(0.5f)
                        .anchorY(0.5f)
                        .build();
                Object marker = map.addMarker(driverMarker);

                driverMarker.setMarker(marker);
                // an animator made for an earlier, removed driver marker can't move this one
                markerAnimator = null;

                loadDriverIcon(iconOnMap);
                moveCameraTo(new LatLng(event.getLat(), event.getLon()));
            }

            // update route
            Location location = new Location("");
            // The Location with an empty provider serves only for distanceTo, which returns
            // metres.
            location.setLatitude(event.getLat());
            location.setLongitude(event.getLon());
            // Distance adds up between redraws: moves of 12 m, 10 m and 9 m sum to 31 m, which
            // passes the 30 m threshold, redraws the route and resets the total to 0. The first
            // update and focus-direction events always redraw.
            if (this.lastLocation != null) distanceTravelled += (this.lastLocation.distanceTo(location));
            if (this.lastLocation == null || distanceTravelled > 30 || event.isFocusDirection()) {
                // re-draw route each 30m
                try {
                    distanceTravelled = 0;
                    // For statuses 1 and 6 the route runs from the driver to the pickup, then to
                    // the engaged-destination point if any. For status 2 it runs from the driver
                    // to the destination and each extra destination, and only when a destination
                    // exists. Other statuses draw nothing.
                    if (book.getStatus() == Booking.CONFIRM || book.getStatus() == Booking.ARRIVED) {
                        String source = event.getLat() + "," + event.getLon();
                        ArrayList<String> wayPoints = new ArrayList<>();
                        wayPoints.add(book.getPickup().getLatLngString());
                        if (book.getDestinations() != null)
                        {
                            wayPoints.add(book.getDestinations().getLatLngString());
                        }
                        drawRoute(source, wayPoints.toArray(new String[0]), true);
                    } else if (book.getStatus() == Booking.IN_CAR) {
                        if(book.getDestination() != null){
                            String source = event.getLat() + "," + event.getLon();
                            ArrayList<String> wayPoints = new ArrayList<>();
                            wayPoints.add(book.getDestination().getLatLngString());
                            if (book.getExtraDestination() != null) {
                                for (Location2 location2 : book.getExtraDestination()) {
                                    wayPoints.add(location2.getLatLngString());
                                }
                            }
                            drawRoute(source, wayPoints.toArray(new String[0]), true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Stored even when no redraw happened, so the next update measures only the new step.
            lastLocation = location;
        }
    }

    /**
     * Only updates for this booking id count. An update status of -1 keeps the current panels and
     * refreshes only shareLocation.
     */
    @Subscribe
    public void onUpdateBook(BookUpdateEvent event){
        Booking book = event.getBook();
        if (book != null && this.book != null) {
            if(book.getBookId().equals(this.book.getBookId())){
                if (book.getUpdateStatus() != -1) bindBook(book);
                shareLocation = book.isShareLocation();
            }
        }
    }

    /**
     * A receipt request for this booking closes the detail screen.
     */
    @Subscribe
    public void onFinishBookDetailActivity(ReceiptDetailRequest event) {
        if (event.getBookId().equals(book.getBookId())) finish();
    }

    /**
     * On "reconnect" the driver subscription is sent again. A missing booking sends the user to
     * the main activity instead.
     */
    @Subscribe
    public void onReconnected(LoginEvent event) {
        switch (event.status) {
            case "reconnect": {
                if (book == null)
                {
                    openMyBookings();
                    finish();
                    return;
                }
                if (!TextUtils.isEmpty(book.getDriverUserId())) sendSubscriptionEvent("subscribe",book.getDriverUserId());
                break;
            }
        }
    }

    /**
     * Handles only receipts for this booking; confirming the message opens the receipt screen and
     * closes this one.
     */
    @Subscribe
    public void onUpdateReceipt(UpdateReceiptEvent event) {
        if (event.getReceipt().getBookId().equals(book.getBookId())) {
            MessageDialogs.showMessage(this, event.getMessage(), () -> openReceipt(event));
        }
    }

    private void openReceipt(UpdateReceiptEvent event){
        startActivity(new Intent(this, ReceiptDetailActivity.class).putExtra("receipt", event.getReceipt()));
        finish();
    }

    /**
     * Rebuilds every panel from the booking and stores it in the field. Status picks the panel: 1
     * and 6 get showConfirmedState, 2 gets showEngagedState, 3 gets showDroppedOffState without
     * edit buttons, 5 gets showConfirmedReservationState, and anything else gets
     * showDispatchingState. Status 1 also shows the share-location dialog while sharing is off and
     * SessionManager has not recorded that it was shown.
     */
    private void bindBook(Booking book) {
        if (book.getStatus() == Booking.PENDING && SessionManager.getInstance(this).isOneBookDemand() && actionBar != null
                && !book.isStoppedDispatch())
        {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            canGoBack = false;
        }
        else
        {
            canGoBack = true;
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.book = book;
        invalidateOptionsMenu();
        // With no status string resource (id 0), the configured waiting text is used, falling back
        // to status_confirm_reservation.
        String statusText = SessionManager.getInstance(this).getTextWaitingStatus();
        int statusId = book.getStatusString();
        if(statusId == 0){
            if(!TextUtils.isEmpty(statusText))
                setTitle(TextUtil.capitalize(statusText));
            else
                setTitle(TextUtil.capitalize(getString(R.string.status_confirm_reservation)));
        }else {
            setTitle(TextUtil.capitalize(getString(statusId)));
        }
        // The note edit button and the dispatching animation start hidden; only
        // showDispatchingState turns them on again.
        findById(R.id.tvEditNote).setVisibility(View.GONE);
        ButterKnife.findById(this,R.id.rlDispatching).setVisibility(View.GONE);
        switch (book.getStatus()) {
            case Booking.CONFIRM:
                showConfirmedState(book);
                if (!SessionManager.getInstance(this).isConfirmedShareLocation() && !book.isShareLocation()) {
                    showShareLocationDialog();
                    SessionManager.getInstance(this).setConfirmShareLocation(true);
                }
                break;

            case Booking.IN_CAR:
                showEngagedState(book);
                break;

            case Booking.DROP_OFF:
                showDroppedOffState(book);
                tvEditToBook.setVisibility(View.GONE);
                tvEditExDestination.setVisibility(View.GONE);
                break;

            case Booking.CONFIRM_PRE:
                showConfirmedReservationState(book);
                break;

            case Booking.ARRIVED:
                showConfirmedState(book);
                break;

            default:
                showDispatchingState(book);
                break;
        }
        String vehicleType = this.book.getVehicleTypeRequest();

        // For pricing type 1 the vehicle type is stored as a JSON array, and its first entry is
        // sent, so ["A","B"] gives "A". If it can't be parsed as an array, the raw string is used.
        // Otherwise the requested vehicle type is sent.
        if(this.book.getPricingType() == 1) {
            try {
                vehicleType = (String) new JSONArray(this.book.getVehicleType()).get(0);
            } catch(Exception ex) {
                vehicleType = this.book.getVehicleType();
            }
        }
        requestFleetInfo(this.book.getFleetId(),vehicleType,this.book.getPricingType());
        // Before the map loads, onMapLoaded places the markers instead.
        if (mapReady) {
            updateMapMarkers();
        }
        // Opening with fromSource 2 starts the cancel flow; this runs on every bind, including
        // later booking updates.
        if (fromSource == 2)
            onCancelClick();

        // The SOS button is only turned visible here, for statuses 2 and 3; this method never
        // hides it.
        if (SessionManager.getInstance(this).isSOSTurnOn() && this.book != null && (this.book.getStatus() == Booking.IN_CAR || this.book.getStatus() == Booking.DROP_OFF))
            btnSOS.setVisibility(View.VISIBLE);
        shareLocation = this.book.isShareLocation();
        if (shareLocation) {
            btnShareLocation.setBackgroundResource(R.drawable.ic_share_enable);
        } else {
            btnShareLocation.setBackgroundResource(R.drawable.ic_share_disable);
        }
        // Share location is offered only for statuses 1 and 6.
        if (book.getStatus() == Booking.ARRIVED || book.getStatus() == Booking.CONFIRM) {
            btnShareLocation.setVisibility(View.VISIBLE);
        } else {
            btnShareLocation.setVisibility(View.GONE);
        }
    }

    /**
     * The map view is looked up now, but initialization waits for the last known location so the
     * map can open centred on the user.
     */
    private void setupMap(){
        map = ButterKnife.findById(this, R.id.map);
        requestLastLocation(location -> initializeMap(location));
    }

    /**
     * center stays null when no location is known, leaving the start position to the map.
     * onMapLoaded sets mapReady and then places markers for the current booking.
     */
    private void initializeMap(Location location){
        LatLng center = null;
        if (location != null){
            center = new LatLng(location.getLatitude(), location.getLongitude());
        }
        map.initialize(getSupportFragmentManager(), SessionManager.getInstance(this).isSwitchMap(), center, new QUpMap.OnMapLoadListener() {
            @Override
            public void onMapLoaded() {
                mapReady = true;
                map.setMyLocationEnabled(false);
                map.setRotateGesturesEnabled(false);
                map.setOnMarkerClickListener();
                updateMapMarkers();
            }

            @Override
            public void onRequest() {
                //not implement
            }

            @Override
            public void onEnableClick(boolean isPhone) {
                //not implement
            }
        });
    }

    /**
     * All subscription requests use one builder keyed by driver user id; the event name selects
     * getTrackingDrv, subscribe or unSubscribe.
     */
    private void sendSubscriptionEvent(String event, String id)
    {
        JSONObject jsonObj = JsonRequests.getSubscribe(id);
        SocketRequest request = new SocketRequest(jsonObj,event);
        request.setMode(7);
        callSocket(request);
    }

    /**
     * Both edit buttons share requestCodeSearch. The search screen returns the searchType, so
     * onActivityResult can tell which one was edited.
     */
    @OnClick(R.id.tvEditToBook)
    public void onEditDestinationClick(){
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.to);
        startActivityForResult(intent, requestCodeSearch);
    }

    @OnClick(R.id.tvEditExDestination)
    public void onEditExDestinationClick(){
        Intent intent = new Intent(this, SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.extra);
        startActivityForResult(intent, requestCodeSearch);
    }

    /**
     * The body carries the booking id and the new point as a map with "geo". The point goes under
     * "destination", or, wrapped in a one-element list, under "extraDestination". With no point,
     * only the id is sent.
     */
    private void requestEta(boolean isExDes, Location2 location2){
        Map<String, Object> request = new HashMap<>();
        Map<String, Object> des = new HashMap<>();
        request.put("bookId", book.getBookId());
        if(location2 != null) {
            des.put("geo", location2.getGeo());
            if (isExDes) {
                List<Map<String, Object>> dest = new ArrayList<>();
                dest.add(des);
                request.put("extraDestination", dest);
            } else {
                request.put("destination", des);
            }
        }
        FleetApi api = ApiFactory.createApi(this,FleetApi.class);
        addSubscription(api.getETA(request)
                .compose(SchedulerTransformer.apply())
                .subscribe(etaFare -> confirmEtaFare(isExDes, etaFare), throwable -> handleRequestError(throwable)));
    }

    /**
     * An estimated fare is shown for confirmation, rounded by its currency. "No" drops
     * pendingDestination and "Yes" sends it. When the fare is already actual, the update is sent
     * without asking. A null reply only closes the dialog.
     */
    private void confirmEtaFare(boolean isExDes, EtaFare etaFare){
        if(etaFare != null) {
            MessageDialogs.closeMessage();
            if(!etaFare.isActualFare())
            {
                Eta eta = etaFare.getEta().getETAModel();
                MessageDialogs.showMessageConfirm(this, getString(R.string.confirm_update_des,
                        CurrencyUtil.roundNumber(eta.getCurrencyISO(), eta.getEtaFare())), R.string.no, R.string.yes, () -> clearPendingDestination(), () -> submitDestinationChange(isExDes));
                return;
            }
            sendDestinationUpdate(isExDes);
        } else {
            MessageDialogs.closeMessage();
        }
    }

    private void clearPendingDestination() {
        pendingDestination = null;
    }

    private void submitDestinationChange(boolean isExDes) {
        sendDestinationUpdate(isExDes);
    }

    /**
     * A failed ETA request is only logged and the progress closed; pendingDestination stays set.
     */
    private static void handleRequestError(Throwable e) {
        ErrorLogger.error(e);
        MessageDialogs.closeMessage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Only RESULT_OK results are handled. The chosen place goes into pendingDestination with the
     * map's China flag set, and the ETA request then starts the confirm-and-update flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case requestCodeFirst:
                    break;
                case requestCodeSearch:
                    SearchLocationActivity.SearchType searchType = (SearchLocationActivity.SearchType) data.getSerializableExtra("searchType");
                    switch (searchType) {
                        case to:
                            pendingDestination = ((LocationResult) data.getSerializableExtra("searchResult")).getSearchDetail();
                            //update China flag
                            pendingDestination.setFrom(map.isInChina());
                            requestEta(false, pendingDestination);
                            break;
                        case extra:
                            pendingDestination = ((LocationResult) data.getSerializableExtra("searchResult")).getSearchDetail();
                            //update China flag
                            pendingDestination.setFrom(map.isInChina());
                            requestEta(true, pendingDestination);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Extra destinations go out under "updateExtraDestinationPsg" as a one-element array built by
     * Location2.to. The main destination goes out under "updateDestinationPsg" as the whole place
     * serialized by Gson, with booking and fleet ids added. Replies come back through the two
     * update handlers below.
     */
    private void sendDestinationUpdate(boolean isExDes) {
        if(isExDes){
            ArrayList<Location2> exDestinations = new ArrayList<>();
            exDestinations.add(pendingDestination);
            try {
                String exDestinationJson = Location2.to(exDestinations);
                JSONArray exDestinationArray = new JSONArray(exDestinationJson);
                JSONObject json = new JSONObject();
                json.put("bookId", book.getBookId());
                json.put("fleetId", book.getFleetId());
                json.put("extraDestination", exDestinationArray);
                callSocket(new SocketRequest(json, "updateExtraDestinationPsg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else{
            try {
                Gson gson = new Gson();
                String result = gson.toJson(pendingDestination);
                JSONObject json = new JSONObject(result);
                json.put("bookId", book.getBookId());
                json.put("fleetId", book.getFleetId());
                callSocket(new SocketRequest(json, "updateDestinationPsg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The success message is shown first; refreshAfterNotMe runs only from its confirm action.
     */
    @Subscribe
    public void onNotMeResponse(NotMeEvent event) {
        MessageDialogs.showMessage(this, R.string.request_success,() -> refreshAfterNotMe(event));
    }

    /**
     * Removes the old route, then reloads the booking from the session store by the event's id. A
     * missing booking sends the user to the main activity.
     */
    private void refreshAfterNotMe(NotMeEvent event)
    {
        clearPolylines();
        Booking book = SessionManager.getInstance(this).getBook(event.getBookId());
        if (book == null) {
            // invalid id
            openMyBookings();
            finish();
            return;
        }
        bindBook(book);
    }

    /**
     * Builds the confirmation text with the rounded charge when the server says a fee applies;
     * confirming calls sendCancelJob.
     */
    @Subscribe
    public void onGetCancelAmount(CancelAmountEvent event){
        String message = getString(R.string.confirm_cancel_book);
        if (event.isCharge()){
            message = getString(R.string.confirm_cancel_book_charge, CurrencyUtil.roundNumber(event.getCurrencyISO(), event.getValue()));
        }
        MessageDialogs.showMessageConfirm(this, message, () -> sendCancelJob());
    }

    /**
     * Only return code 1 applies pendingNote to the booking, the session store and the note view;
     * other codes leave the old note showing.
     */
    @Subscribe
    public void onEditNoteResponse(EditNoteEvent response) {
        if (1 == response.getReturnCode()) { // success
            book.setNote(pendingNote);
            SessionManager.getInstance(this).updateNote(book.getBookId(), pendingNote);
            TextView tvNote = findById(R.id.tvNote);
            tvNote.setText(pendingNote);
        }
    }

    /**
     * A non-empty first masked number replaces the driver phone, except for status 5, which uses
     * the fleet phone; this branch updates the booking but not tvPhone. With no masked number,
     * tvPhone is shown for statuses 1, 2, 3, 5 and 6 and hidden otherwise, posted to the main
     * thread.
     */
    private void updateDriverPhone(JsonArray phones) {
        try {
            if (!phones.isJsonNull() && phones.size() > 0 && !TextUtils.isEmpty(phones.get(0).getAsString())) {
                if (book.getStatus() == Booking.CONFIRM_PRE) {
                    book.setDriverPhone(SessionManager.getInstance(this).getFleetPhone());
                } else {
                    book.setDriverPhone(phones.get(0).getAsString());
                }
            } else {
                switch (book.getStatus()) {
                    case Booking.CONFIRM:
                    case Booking.IN_CAR:
                    case Booking.DROP_OFF:
                    case Booking.CONFIRM_PRE:
                    case Booking.ARRIVED:
                        runOnUiThread(() -> showDriverPhone());
                        break;

                    default:
                        runOnUiThread(() -> hideDriverPhone());
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The vehicle phone takes priority over the driver phone, matching the number onCallClick
     * dials.
     */
    private void showDriverPhone() {
        if(!TextUtils.isEmpty(book.getVhcPhone())) {
            ((TextView) findById(R.id.tvPhone)).setText(book.getVhcPhone());
        } else {
            ((TextView) findById(R.id.tvPhone)).setText(book.getDriverPhone());
        }
        findById(R.id.tvPhone).setVisibility(View.VISIBLE);
    }

    private void hideDriverPhone() {
        findById(R.id.tvPhone).setVisibility(View.GONE);
    }

    /**
     * Copies the driver details onto the stored copy of the booking shown now (onNewIntent may
     * have replaced the one of getIntent()). The booking is saved back and becomes the current one
     * before the driver panel is redrawn.
     */
    @Subscribe
    public void onDriverInFoResponse(DriverInfoEvent event) {
        String bookId = book.getBookId();
        Booking book = SessionManager.getInstance(this).getBook(bookId);
        book.setPlateNumber(event.getPlateNumber());
        book.setLiked(event.getLiked());
        book.setDriverFirstName(event.getFirstName());
        book.setDriverLastName(event.getLastName());
        book.setDriverAvatar(event.getAvatar());
        book.setDriverPhone(event.getPhone());
        book.setVhcId(event.getVhcId());
        book.setCompanyName(event.getCompanyName());

        SessionManager.getInstance(this).updateBook(book);
        this.book = book;
        fillDriverInfo(book);
    }

    /**
     * The fleet reply sets the shared timeFactor, the marker icon name and the phone to show. Both
     * edit buttons follow the same rule: visible when the fleet allows destination edits and the
     * status is not 3.
     */
    @Subscribe
    public void onGetFleetInfoResponse(FleetInfoEvent event) {
        timeFactor = event.getTimeFactor();
        iconOnMap = event.getIconOnMap();
        loadDriverIcon(iconOnMap);
        updateDriverPhone(event.getMaskedPhoneNumber().getAsJsonArray());
        tvEditToBook.setVisibility(book.getStatus() != Booking.DROP_OFF && event.isEditDestination() ? View.VISIBLE : View.GONE);

        boolean editExtraDes = book.getStatus() != Booking.DROP_OFF && event.isEditDestination();
        tvEditExDestination.setVisibility(editExtraDes ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon name is appended to the image base URL; an empty name keeps the current marker
     * icon.
     */
    private void loadDriverIcon(String iconOnMap)
    {
        if (!TextUtils.isEmpty(iconOnMap)) {
            String icon = DeviceDbHelper.getInstance(this).getImageUrl() + iconOnMap;
            runOnUiThread(() -> loadMarkerIcon(icon));
        }
    }

    /**
     * A local target receives the bitmap. If the driver marker doesn't exist yet, the image is
     * dropped; onUpdateLocation calls loadDriverIcon again when it creates the marker. Errors from
     * the marker are swallowed.
     */
    private void loadMarkerIcon(String icon)
    {
        class MarkerIconTarget extends SimpleTarget<Bitmap> {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (driverMarker != null)
                {
                    try {
                        driverMarker.setIcon(resource);
                        driverMarker.showInfoWindow();
                    } catch (Exception ignored) {
                        //not implement
                    }
                }
            }
        }

        MarkerIconTarget target = new MarkerIconTarget();
        Glide.with(this)
                .load(icon)
                .asBitmap()
                .into(target);
    }

    /**
     * A null pendingDestination means there is no edit to apply, and server_unavailable is shown.
     * On success the extra destinations are replaced by a single entry. For status 2 the marker is
     * moved or created, and the route is redrawn from the driver marker through the destination
     * and extras.
     */
    @Subscribe
    public void onUpdateExDestinationResponse(UpdateExDestinationEvent response) throws IOException {
        if (pendingDestination == null) {
            MessageDialogs.showToast(this, R.string.server_unavailable, true);
            return;
        }
        if (1 == response.getReturnCode()) {    // success
            TextView tvExDestination = findById(R.id.tvExDestination);
            tvExDestination.setText(pendingDestination.getAddress());
            List<Location2> extraDes = Collections.singletonList(pendingDestination);
            book.setExtraDestination(extraDes);

            SessionManager.getInstance(this).updateExDestination(book.getBookId(), extraDes);

            if (book.getStatus() == Booking.IN_CAR) {
                // No driver position yet: drawRoute skips the null origin; the first update draws it.
                String source = driverMarker == null ? null : driverMarker.getLat() + "," + driverMarker.getLon();
                double[] geo = pendingDestination.getGeo();

                if (extraDestinationMarker != null) {
                    extraDestinationMarker.setPosition(geo[1], geo[0]);
                } else {
                    extraDestinationMarker = new MapMarker.Builder<>()
                            .lat(geo[1])
                            .resId(R.drawable.ic_des)
                            .lon(geo[0])
                            .build();
                    Object desMarker = map.addMarker(extraDestinationMarker);

                    extraDestinationMarker.setMarker(desMarker);
                }

                ArrayList<String> wayPoints = new ArrayList<>();
                wayPoints.add(book.getDestination().getLatLngString());
                if (book.getExtraDestination() != null) {
                    for (Location2 location2 : book.getExtraDestination()) {
                        wayPoints.add(location2.getLatLngString());
                    }
                }
                drawRoute(source, wayPoints.toArray(new String[wayPoints.size()]), true);
            }
        }
    }

    /**
     * Works like the extra destination handler, but for the main destination: the text view,
     * booking and session store are updated, and for status 2 the marker and route follow.
     */
    @Subscribe
    public void onUpdateDestinationResponse(UpdateDestinationEvent response) throws IOException {
        if (pendingDestination == null) {
            MessageDialogs.showToast(this, R.string.server_unavailable, true);
            return;
        }
        if (1 == response.getReturnCode()) {    // success
            tvDestination.setText(pendingDestination.getAddress());
            book.setDestination(pendingDestination);
            SessionManager.getInstance(this).updateDestination(book.getBookId(), pendingDestination);
            if (book.getStatus() == Booking.IN_CAR) {
                // No driver position yet: drawRoute skips the null origin; the first update draws it.
                String source = driverMarker == null ? null : driverMarker.getLat() + "," + driverMarker.getLon();
                double[] geo = book.getDestination().getGeo();

                if (destinationMarker != null) {
                    destinationMarker.setPosition(geo[1], geo[0]);
                } else {
                    destinationMarker = new MapMarker.Builder<>()
                            .lat(geo[1])
                            .resId(R.drawable.ic_des)
                            .lon(geo[0])
                            .build();
                    Object desMarker = map.addMarker(destinationMarker);

                    destinationMarker.setMarker(desMarker);
                }

                ArrayList<String> wayPoints = new ArrayList<>();
                wayPoints.add(book.getDestination().getLatLngString());
                if (book.getExtraDestination() != null) {
                    for (Location2 location2 : book.getExtraDestination()) {
                        wayPoints.add(location2.getLatLngString());
                    }
                }
                drawRoute(source, wayPoints.toArray(new String[wayPoints.size()]), true);
            }
        }
    }

    /**
     * Dispatching hides the driver panel and the button row but keeps cancel and note editing. The
     * pulsing animation runs only while dispatch has not been stopped.
     */
    private void showDispatchingState(Booking book) {
        mContentButton.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.VISIBLE);
        findById(R.id.tvEditNote).setVisibility(View.VISIBLE);

        hideContentInfo();
        fillBookInfo(book);
        if (!book.isStoppedDispatch()) {
            ButterKnife.findById(this, R.id.rlDispatching).setVisibility(View.VISIBLE);
            ((PulsatorLayout) ButterKnife.findById(this, R.id.imvDispatching)).start();
        }
    }

    /**
     * Places markers for the current status, then moves the camera to the last position chosen.
     * geo arrays are [lon, lat]. Any exception, such as a missing pickup, is printed and leaves
     * the markers as they were.
     */
    private void updateMapMarkers() {
        double[] position = null;
        try {
            int status = book.getStatus();
            switch (status) {
                // The default branch covers every status not listed below. It shows the pickup pin
                // and any engaged destination, and removes the driver and extra markers.
                default:
                    position = book.getPickup().getGeo();
                    if (destinationMarker != null) {
                        destinationMarker.setPosition(position[1], position[0]);
                    } else {
                        destinationMarker = new MapMarker.Builder<>()
                                .lat(position[1])
                                .resId(R.drawable.ic_psg)
                                .lon(position[0])
                                .build();
                        Object desMarker = map.addMarker(destinationMarker);
                        destinationMarker.setMarker(desMarker);
                    }
                    updateDestinationsMarker();

                    if (driverMarker != null) {
                        driverMarker.remove();
                        driverMarker = null;
                    }

                    if (extraDestinationMarker != null) {
                        extraDestinationMarker.remove();
                        extraDestinationMarker = null;
                    }
                    break;

                // Status 2 starts driver tracking. Without a destination address it removes the
                // route and pins and breaks out, leaving position null so the camera stays put.
                case Booking.IN_CAR:
                    if (!TextUtils.isEmpty(book.getDriverUserId())) {
                        sendSubscriptionEvent("getTrackingDrv",book.getDriverUserId());
                        sendSubscriptionEvent("subscribe",book.getDriverUserId());
                    }
                    if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())){
                        position = book.getDestination().getGeo();
                    } else{
                        clearPolylines();
                        if (destinationMarker != null) {
                            destinationMarker.remove();
                            destinationMarker = null;
                        }

                        if (extraDestinationMarker != null) {
                            extraDestinationMarker.remove();
                            extraDestinationMarker = null;
                        }

                        if(driverMarker != null) {
                            driverMarker.setTitle("");
                        }
                        break;
                    }

                    // The destination marker is rebuilt rather than moved, so its icon changes
                    // from the pickup icon used in other statuses.
                    if (destinationMarker != null) {
                        destinationMarker.remove();
                    }
                    destinationMarker = new MapMarker.Builder<>()
                            .resId(R.drawable.ic_des)
                            .lat(position[1])
                            .lon(position[0])
                            .build();
                    Object destinationMapMarker = map.addMarker(destinationMarker);
                    destinationMarker.setMarker(destinationMapMarker);

                    // Only the first extra destination gets a marker. position now points there,
                    // so the camera ends on the extra destination rather than the main one.
                    if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
                        position = book.getExtraDestination().get(0).getGeo();

                        if (extraDestinationMarker != null) {
                            extraDestinationMarker.remove();
                        }
                        extraDestinationMarker = new MapMarker.Builder<>()
                                .resId(R.drawable.ic_des)
                                .lat(position[1])
                                .lon(position[0])
                                .build();
                        Object desMarker = map.addMarker(extraDestinationMarker);
                        extraDestinationMarker.setMarker(desMarker);
                    }
                    break;

                // Status 3 stops driver tracking and removes the driver marker, the extra marker
                // and the route. The remaining pin shows the destination, or the pickup when no
                // destination address exists.
                case Booking.DROP_OFF:
                    if (!TextUtils.isEmpty(book.getDriverUserId())) sendSubscriptionEvent("unSubscribe",book.getDriverUserId());

                    clearPolylines();
                    if (driverMarker != null) {
                        driverMarker.remove();
                        driverMarker = null;
                    }

                    if (extraDestinationMarker != null) {
                        extraDestinationMarker.remove();
                        extraDestinationMarker = null;
                    }

                    int iconResource = R.drawable.ic_des;
                    if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())){
                        position = book.getDestination().getGeo();
                    } else{
                        position = book.getPickup().getGeo();
                        iconResource = R.drawable.ic_psg;
                    }

                    if(destinationMarker != null) {
                        destinationMarker.setPosition(position[1], position[0]);
                        destinationMarker.setIcon(iconResource);
                    } else{
                        destinationMarker = new MapMarker.Builder<>()
                                .resId(iconResource)
                                .lat(position[1])
                                .lon(position[0])
                                .build();
                        Object desMarker = map.addMarker(destinationMarker);
                        destinationMarker.setMarker(desMarker);
                    }
                    break;

                // Statuses 1 and 6 track the driver and show the pickup pin plus any engaged
                // destination point.
                case Booking.CONFIRM:
                case Booking.ARRIVED:
                    if (!TextUtils.isEmpty(book.getDriverUserId()))
                    {
                        sendSubscriptionEvent("getTrackingDrv",book.getDriverUserId());
                        sendSubscriptionEvent("subscribe",book.getDriverUserId());
                    }

                    position = book.getPickup().getGeo();
                    if (destinationMarker != null) {
                        destinationMarker.setPosition(position[1], position[0]);
                    } else {
                        destinationMarker = new MapMarker.Builder<>()
                                .lat(position[1])
                                .resId(R.drawable.ic_psg)
                                .lon(position[0])
                                .build();
                        Object desMarker = map.addMarker(destinationMarker);
                        destinationMarker.setMarker(desMarker);
                    }
                    updateDestinationsMarker();
                    break;
            }
            if (position != null) {
                moveCameraTo(new LatLng(position[1], position[0]));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws or moves the pin for the booking's engaged-destination point, with a fixed info title,
     * and moves the camera to it. With no point nothing changes.
     */
    private void updateDestinationsMarker()
    {
        double[] position = null;
        if (book.getDestinations() != null)
        {
            position = book.getDestinations().getGeo();
            if (destinationsMarker != null) {
                destinationsMarker.setPosition(position[1], position[0]);
            } else {
                destinationsMarker = new MapMarker.Builder<>()
                        .lat(position[1])
                        .resId(R.drawable.ic_pob_destination)
                        .lon(position[0])
                        .build();
                Object desMarker = map.addMarker(destinationsMarker);
                destinationsMarker.setMarker(desMarker);
            }
            destinationsMarker.setTitle(getString(R.string.completed_book_near));
            destinationsMarker.showInfoWindow();
        }

        if (position != null)
        {
            moveCameraTo(new LatLng(position[1], position[0]));
        }
    }

    /**
     * Requests fleet settings for the vehicle type; onGetFleetInfoResponse handles the reply.
     */
    private synchronized void requestFleetInfo(String fleetId,String vehicleType,int pricingType){
        JSONObject jsonObj = JsonRequests.getJSONGetIconOnMap(fleetId, vehicleType, pricingType);
        SocketRequest request = new SocketRequest(jsonObj,"getFleetInfo");
        request.setMode(7);
        callSocket(request);
    }

    /**
     * Built once with the region flag, server location, fleet and map token from the local stores;
     * onAuthError clears it to force a rebuild.
     */
    private PlacesApiClient getDirectionApi(){
        if (directionApi == null) {
            directionApi = new PlacesApiClient(LocationProvider.getInstance(this).isInChina(),
                    DeviceDbHelper.getInstance(this).getServerLocation(),
                    DeviceDbHelper.getInstance(this).getFleetId(),
                    DeviceDbHelper.getInstance(this).getTokenMap(),
                    "android_v3_xcar", getGoogleKeysWithDefaults());
        }
        return directionApi;
    }

    /**
     * Asks the directions client for a route from origin through the waypoints, all as "lat,lng"
     * strings. The callback may arrive after the booking changed, hence the status check.
     */
    private void drawRoute(String origin,String[] waypoints, boolean zoomToBounds) throws IOException{
        if(origin == null || waypoints == null) {
            return;
        }
        statusAtRequest = book.getStatus();
        getDirectionApi().direction(origin, waypoints, false, new PlacesCallback() {
            @Override
            public void onResponse(PlacesResponse response) {
                try {
                    if(statusAtRequest == book.getStatus()){
                        DirectionResponse directionResponse = (DirectionResponse) response;
                        long duration = directionResponse.getDuration();
                        clearPolylines();
                        List<LatLng> list = PolylineDecoder.decodePolyLineDirection(directionResponse.getOverview_polyline());
                        ArrayList<LatLng> decodePath = new ArrayList<LatLng>(list);
                        // Duration is scaled by the fleet factor: 600 with timeFactor 1.5 gives
                        // 900, which is passed to DateFormatter.getMin for the driver marker
                        // title. The title is set only for statuses 1, 2 and 6, and not while
                        // timeFactor is negative.
                        if(timeFactor >= 0) {
                            if (book.getStatus() == Booking.CONFIRM || book.getStatus() == Booking.ARRIVED) {
                                driverMarker.setTitle(DateFormatter.getMin((long) (duration * timeFactor),0,MyBookDetailActivity.this));
                                driverMarker.showInfoWindow();
                            } else if (book.getStatus() == Booking.IN_CAR) {
                                driverMarker.setTitle(DateFormatter.getMin((long) (duration * timeFactor),0,MyBookDetailActivity.this));
                                driverMarker.showInfoWindow();
                            }
                        }
                        // Earlier route lines are removed before the new one is added, so only the
                        // latest route is drawn.
                        if(polylines == null) {
                            polylines = new ArrayList<>();
                        } else{
                            clearPolylines();
                        }
                        PolylineOptions polylineOptions = new PolylineOptions().addAll(decodePath);
                        Object polyline = map.addPolyline(polylineOptions);
                        if (polyline != null)
                            polylines.add(polyline);

                        LatLng northeast = directionResponse.getBounds().northeast;
                        LatLng southwest = directionResponse.getBounds().southwest;

                        // Zooming to the bounds is skipped when they have zero height or width,
                        // for example two route ends with the same latitude. An
                        // IllegalStateException from newLatLngBounds, as the map throws before
                        // layout, is ignored.
                        if(zoomToBounds && (northeast.latitude != southwest.latitude)
                                && (northeast.longitude != southwest.longitude)){
                            try{
                                map.newLatLngBounds(directionResponse.getBounds());
                            } catch (IllegalStateException illegalState) {
                                //not implement
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // ZERO_RESULTS means no route was found; any other status is shown with the
                // message in parentheses.
                if (msg.equals("ZERO_RESULTS")) {
                    MessageDialogs.showToast(MyBookDetailActivity.this, R.string.caculate_distance_error, false);
                } else {
                    String errorLocation = MyBookDetailActivity.this.getString(R.string.google_location_error) + "(" + msg + ")";
                    MessageDialogs.showToast(MyBookDetailActivity.this, errorLocation, false);
                }
            }

            // Requests a fresh map token and drops the client, so the next drawRoute creates a new
            // one.
            @Override
            public void onAuthError() {
                MessageDialogs.showToast(MyBookDetailActivity.this, MyBookDetailActivity.this.getString(R.string.server_unavailable), false);

                getMapToken();

                directionApi = null;
            }

            @Override
            public void onNetworkError() {
                MessageDialogs.showToast(MyBookDetailActivity.this, R.string.error_connection, false);
            }
        });
    }

    /**
     * The map may return Google or Tencent polylines depending on the provider. Each is removed
     * through its own type, and any other object is ignored.
     */
    private void clearPolylines(){
        if(polylines != null ){
            for (Object polyline : polylines) {
                if(polyline instanceof com.google.android.gms.maps.model.Polyline) {
                    ((com.google.android.gms.maps.model.Polyline) polyline).remove();
                } else if(polyline instanceof com.tencent.tencentmap.mapsdk.maps.model.Polyline) {
                    ((com.tencent.tencentmap.mapsdk.maps.model.Polyline) polyline).remove();
                }
            }
        }
    }

    /**
     * Confirmed panel: message, call and cancel, plus the track button when the session enables
     * it. The wrong-passenger button is hidden.
     */
    private void showConfirmedState(Booking book) {
        mContentButton.setVisibility(View.VISIBLE);
        mBtnMessage.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);
        if (SessionManager.getInstance(this).isShowButtonTrack())
            btnLinkTrack.setVisibility(View.VISIBLE);
        else
            btnLinkTrack.setVisibility(View.GONE);

        showContentInfo();
        updateCallButton();
        fillBookInfo(book);
    }

    /**
     * Disables and greys out the call button when the SIM is not ready, such as when there is no
     * SIM. With no TelephonyManager the button stays enabled.
     */
    private void updateCallButton() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY)) {
            mBtnCall.setClickable(false);
            mBtnCall.setAlpha(0.35f);
        } else {
            mBtnCall.setClickable(true);
            mBtnCall.setAlpha(1.0f);
        }
    }

    /**
     * Confirmed reservation panel keeps call and cancel but hides messaging and tracking.
     */
    private void showConfirmedReservationState(Booking book) {
        mContentButton.setVisibility(View.VISIBLE);
        mBtnCall.setVisibility(View.VISIBLE);
        mBtnCancel.setVisibility(View.VISIBLE);
        mBtnMessage.setVisibility(View.GONE);
        btnLinkTrack.setVisibility(View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);
        updateCallButton();

        showContentInfo();
        fillBookInfo(book);
    }

    /**
     * Engaged panel hides call, cancel and message. The track and wrong-passenger buttons follow
     * the two flags from isShowTrackAndWrongPsg, in that order.
     */
    private void showEngagedState(Booking book) {
        mContentButton.setVisibility(View.VISIBLE);
        boolean[] states = SessionManager.getInstance(this).isShowTrackAndWrongPsg();
        btnLinkTrack.setVisibility(states[0] ? View.VISIBLE: View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(states[1] ? View.VISIBLE: View.GONE);
        mBtnCall.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnMessage.setVisibility(View.GONE);

        showContentInfo();
        fillBookInfo(book);
    }

    /**
     * Dropped off, the whole button row and cancel are hidden.
     */
    private void showDroppedOffState(Booking book) {
        mContentButton.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        btnLinkTrack.setVisibility(View.GONE);
        findById(R.id.btnWrongPsg).setVisibility(View.GONE);

        showContentInfo();
        fillBookInfo(book);
    }

    /**
     * Destination text is set only when an address exists; otherwise the view keeps its previous
     * text. Driver details come from the booking when a plate number is present. If only a driver
     * id is known, "drvInfo" is requested, and onDriverInFoResponse fills them in later.
     */
    private void fillBookInfo(Booking book) {
        TextView tvPickupLocation = findById(R.id.tvPickupLocation);
        tvPickupLocation.setText(book.getPickup().getAddress());
        if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            TextView tvDesLocation = findById(R.id.tvDestination);
            tvDesLocation.setText(book.getDestination().getAddress());
        }

        if (book.getExtraDestination() != null && !book.getExtraDestination().isEmpty()) {
            llExDestination.setVisibility(View.VISIBLE);
            viewBelowAddAddress.setVisibility(View.VISIBLE);
            Location2 extraDestination = book.getExtraDestination().get(0);
            TextView tvExDestination = findById(R.id.tvExDestination);
            tvExDestination.setText(extraDestination.getAddress());
        } else{
            llExDestination.setVisibility(View.GONE);
            viewBelowAddAddress.setVisibility(View.GONE);
        }

        String dateBook = DateFormatter.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
        TextView bookTime = findById(R.id.bookTime);
        bookTime.setText(dateBook);
        TextView tvNote = findById(R.id.tvNote);
        tvNote.setText(book.getNote());

        if (!TextUtils.isEmpty(book.getFlightNumber())) {
            TextView tvFlight2 = findById(R.id.tvFlight2);
            tvFlight2.setText(book.getFlightNumber());
        } else {
            findById(R.id.tvFlight2).setVisibility(View.GONE);
            findById(R.id.viewF2).setVisibility(View.GONE);
        }

        // show driver info
        if (!TextUtils.isEmpty(book.getPlateNumber())) {
            fillDriverInfo(book);
        } else if (!TextUtils.isEmpty(book.getDriverUserId())) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("userId", book.getDriverUserId());
                callSocket(new SocketRequest(jsonObj,"drvInfo"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Company and case number views are only made visible here, never hidden.
     */
    private void fillDriverInfo(Booking book) {
        // show company
        if (SessionManager.getInstance(this).isShowCompany()) {
            findById(R.id.tvCompanyName).setVisibility(View.VISIBLE);
            ((TextView) findById(R.id.tvCompanyName)).setText(book.getCompanyName());
        }

        if (!TextUtils.isEmpty(book.getCaseNumber()))
        {
            findById(R.id.caseNumber).setVisibility(View.VISIBLE);
            ((TextView) findById(R.id.caseNumber)).setText(book.getCaseNumber());
        }
        ((TextView) findById(R.id.tvDriverNameCA)).setText(book.getDriverFirstName());
        // Rating mode 0 shows the average stars per rating rounded to one decimal, so 47 stars
        // over 10 ratings gives 4.7; with no stars the text is empty. Any other mode shows the
        // like count with a thumb icon.
        if(SessionManager.getInstance(this).getDriverRating() == 0){
            // rating show stars
            if(book.getRating() != null && book.getRating().getStars() != 0)
                ((TextView) findById(R.id.tvNumLikeCA)).setText(String.valueOf(CurrencyUtil.round((double)book.getRating().getStars()/book.getRating().getTime(), 1 )));
            else
                ((TextView) findById(R.id.tvNumLikeCA)).setText("");

            ((TextView) findById(R.id.tvNumLikeCA)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_star_white, 0, 0, 0);
        } else{
            // like show like number (thumb up)
            ((TextView) findById(R.id.tvNumLikeCA)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.like, 0, 0, 0);
            ((TextView) findById(R.id.tvNumLikeCA)).setText(book.getLiked());
        }



        ((TextView) findById(R.id.vehicleType)).setText(book.getPlateNumber());
        ((TextView) findById(R.id.vehicleModel)).setText(book.getVehicleMakeAndModel());


        // Avatar URLs are the image base plus the stored name. The progress spinner hides on both
        // success and failure, and at once when there is no avatar.
        if(!TextUtils.isEmpty(book.getDriverAvatar())){
            String avatarUrl = DeviceDbHelper.getInstance(MyBookDetailActivity.this).getImageUrl() + book.getDriverAvatar();
            Glide.with(MyBookDetailActivity.this)
                    .load(avatarUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String s, Target<Bitmap> target, boolean isFirstResource) {
                            MyBookDetailActivity.this.findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String s, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            MyBookDetailActivity.this.findById(R.id.pbAvatarDriver).setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into((ImageView) findById(R.id.avatarDriver));
        }else{
            ButterKnife.findById(MyBookDetailActivity.this,R.id.pbAvatarDriver).setVisibility(View.GONE);
        }

        // The vehicle image follows the same pattern, with a default image when none is set.
        if(!TextUtils.isEmpty(book.getVehicleAvatar())){
            String avatarUrl = DeviceDbHelper.getInstance(MyBookDetailActivity.this).getImageUrl() + book.getVehicleAvatar();
            Glide.with(MyBookDetailActivity.this)
                    .load(avatarUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            findById(R.id.progressVehicle).setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            findById(R.id.progressVehicle).setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into((ImageView) findById(R.id.imVehicle));
        }else{
            ((RoundedImageView) findById(R.id.imVehicle)).setImageResource(R.drawable.image_default);
            findById(R.id.progressVehicle).setVisibility(View.GONE);
        }
    }

    /**
     * Moves without animation; onUpdateLocation passes true instead when following the driver.
     */
    private void moveCameraTo(LatLng to){
        if (map != null)
            map.newLatLngZoom(to, false);
    }

    private void showContentInfo() {
        mContentInfo.setVisibility(View.VISIBLE);
    }

    private void hideContentInfo() {
        mContentInfo.setVisibility(View.GONE);
    }
}
