/*
 * The booking screen, QUpMainActivity's home. Pickup, destination and an extra stop come from
 * SearchLocationActivity; the pickup's zone gives the vehicle types ("getVehicleTypes"), shown on
 * the VehSeekBar of the request panel (a type grouping others shows them in the panel's carousel,
 * VehicleHorizontalScrollView), with the zone's extra services, currency and distance unit.
 * Booking type, pickup time, flight, meet and greet, round trip, ride sharing, note, extra
 * services, card and promo complete the request. Each change asks the route from the directions
 * client and then the fare ("getETA"). Request now and pre-book send the Booking through
 * Booking.BookingAdapter ("createBooking"); the created booking opens in MyBookDetailActivity.
 */
package com.mivitra.taxi.client.feature.trip;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivitra.taxi.client.feature.location.SearchLocationActivity;
import com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity;
import com.mivitra.taxi.client.feature.promo.PromoDialog;
import com.mivitra.taxi.client.feature.trip.request.AddNewCardDialog;
import com.mivitra.taxi.client.feature.trip.request.AdditionalServicesDialog;
import com.mivitra.taxi.client.feature.trip.request.RequestView;
import com.mivitra.taxi.client.feature.trip.request.VehSeekBar;
import com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AddService;
import unnamed.Airline;
import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.Booking;
import unnamed.CarPrice;
import unnamed.CarPriceDialog;
import unnamed.CardListResponse;
import unnamed.CreditCard;
import unnamed.CurrencyUtil;
import unnamed.DateFormatter;
import unnamed.DeviceDbHelper;
import unnamed.DirectionResponse;
import unnamed.Eta;
import unnamed.EtaFare;
import unnamed.FlightListResponse;
import unnamed.FlightSelectionDialog;
import unnamed.GatewayConfig;
import unnamed.JsonRequests;
import unnamed.Location2;
import unnamed.LocationProvider;
import unnamed.LocationResult;
import unnamed.MessageDialogs;
import unnamed.NetworkErrorEvent;
import unnamed.PaymentMethod;
import unnamed.PlacesApiClient;
import unnamed.PlacesCallback;
import unnamed.PlacesResponse;
import unnamed.PriceItem;
import unnamed.PriceSpinnerAdapter;
import unnamed.PromoItem;
import unnamed.PromoListResponse;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.SocketResponse;
import unnamed.StringSpinnerAdapter;
import unnamed.VehicleListResponse;
import unnamed.VehicleNear;

/**
 * Listens to the seek bar, the carousel and three spinners. Every selection change ends in
 * requestEta, and the booking state in the fields below is read both when the fare is asked and
 * when the booking is sent.
 */
public class NewBookFragment extends BaseFragment implements VehSeekBar.VehSeekBarListener,
        VehicleHorizontalScrollView.VehicleScrollListener, AdapterView.OnItemSelectedListener {

    /**
     * Request codes route SearchLocationActivity results to pickup, destination or extra stop.
     * onActivityResult ignores the result of REQUEST_BOOK, the booking detail screen.
     */
    private static final int REQUEST_FROM = 1;
    private static final int REQUEST_TO = 2;
    private static final int REQUEST_EXTRA = 3;
    private static final int REQUEST_BOOK = 4;
    /**
     * Sent as the booking source both in every getETA request and in the created Booking.
     */
    private static final String BOOK_FROM = "paxApp";

    @BindView(R.id.requestView) RequestView mRequestView;
    @BindView(R.id.headerConfirm) LinearLayout mHeaderConfirm;
    @BindView(R.id.llTime) View mContainTimePickup;
    @BindView(R.id.llDestinationAdditional) View llDestinationAdditional;
    @BindView(R.id.llDestination) View llDestination;
    @BindView(R.id.viewEta) View viewEta;
    @BindView(R.id.llFlightInfo) View mContainFlight;
    @BindView(R.id.llFlightInfoToAirport) View mContainFlightToAirport;
    @BindView(R.id.containMeetGreet) View containMeetGreet;
    @BindView(R.id.progressETA) View mETAProgressView;
    @BindView(R.id.llHour) View mViewHourly;
    @BindView(R.id.llRideSharing) View mViewRideSharing;
    @BindView(R.id.viewBelowAddServices) View viewBelowAddServices;
    @BindView(R.id.cstBookType) View cstBookType;
    @BindView(R.id.imvAddress) ImageView imvAddress;
    @BindView(R.id.tvNoSupArea) TextView tvNoSupArea;
    @BindView(R.id.tvAddFromPickUp) TextView mTextViewPickUpLocation;
    @BindView(R.id.tvAddToPickUp) TextView mTextViewDestination;
    @BindView(R.id.tvAddDestinationAdditional) TextView tvAddDestinationAdditional;
    @BindView(R.id.tvPromoCode) TextView mTextViewPromo;
    @BindView(R.id.tvTimePickup) TextView mTextViewTimePickup;
    @BindView(R.id.pinView) TextView mPinView;
    @BindView(R.id.tvETAFare) TextView mETAView;
    @BindView(R.id.btnApplyAirline) TextView mApplyAirline;
    @BindView(R.id.btnApplyAirlineTo) TextView mApplyAirlineTo;
    @BindView(R.id.tvAddServices) TextView tvAddServices;
    @BindView(R.id.edtNote) EditText edtNote;
    @BindView(R.id.edtFlight) EditText edtFlight;
    @BindView(R.id.edtFlightToAirport) EditText edtFlightToAirport;
    @BindView(R.id.btnPreBook) Button btnPreBook;
    @BindView(R.id.btnRequestCab) Button mButtonRequestCab;
    @BindView(R.id.spnMeetGreet) Spinner mSpinnerMeetGreet;
    @BindView(R.id.spnHourly) Spinner mSpinnerHourly;
    @BindView(R.id.spnBookType) Spinner spnBookType;
    @BindView(R.id.imAddDestination) ImageButton imAddDestination;
    @BindView(R.id.imvRemoveAdditionalAdd) ImageButton imvRemoveAdditionalAdd;
    @BindView(R.id.imbChangeAdd) ImageButton imbChangeAdd;
    @BindView(R.id.imClearDestination) ImageButton mIMCLearDestination;
    @BindView(R.id.cbRoundTrip) CheckBox mCbRoundTrip;
    @BindView(R.id.cbRideSharing) CheckBox mCbRideSharing;

    /**
     * Not in the binding: both are looked up in onViewCreated.
     */
    private VehSeekBar vehSeekBar;
    private TextView tvCreditCard;

    /**
     * Booking is serialized through Booking.BookingAdapter rather than Gson's default field
     * mapping. The Gson is built once and reused by every sendBooking.
     */
    private final Gson bookingGson = new GsonBuilder()
            .registerTypeAdapter(Booking.class, new Booking.BookingAdapter()).create();
    /**
     * Built lazily by getDirectionApi, set back to null on a map auth error so the next route
     * rebuilds it, and cleaned in onDestroy.
     */
    private PlacesApiClient directionApi;

    /**
     * Pickup is set only from a REQUEST_FROM result. While it is null, no fare, promo check or
     * booking can go out.
     */
    private Location2 pickup;
    private Location2 destination;
    private Location2 extraDestination;
    /**
     * The zone's vehicle types from the last getVehicleTypes reply; findVehicle searches them and
     * the types they group.
     */
    private List<VehicleNear> vehicles;
    /**
     * The chosen vehicle type id. It stays null until the seek bar or carousel reports a choice,
     * and until then requestEta and onETAFareClick do nothing.
     */
    private String vehicleId;
    /**
     * The carousel type just chosen by a tap: the same tap's click does not open its fare sheet.
     */
    private String carouselChosen;
    /**
     * The zone's extra services, and the list as last confirmed in AdditionalServicesDialog.
     */
    private List<AddService> services;
    private List<AddService> bookServices;
    /**
     * Both come from the vehicle list reply. A distance unit of "mi" makes getDistance convert to
     * miles; any other value, null included, gives kilometers.
     */
    private String currencyISO;
    private String distanceUnit;
    /**
     * The reserved pickup time; null books for now.
     */
    private Date pickupTime;
    /**
     * Set by setAirportInfo from the flight chosen in the selection dialog. showBookType drops it
     * when the mode is neither airport type.
     */
    private Airline.FlightInfo flightInfo;
    /**
     * Set only by a successful promo check. The code goes into every later getETA and the booking;
     * the value is read in the zone currency.
     */
    private String promoCode;
    private String promoValue;
    /**
     * The promo list last opened and the promos it lists.
     */
    private PromoDialog promoDialog;
    /**
     * The promo dialog's list is copied, so a typed code added by onPromoResponse changes this
     * copy and not the reply's list.
     */
    private List<PromoItem> promos;
    private CreditCard card;
    /**
     * The zone's card-adding gateway from the getListCard reply, handed to AddNewCardDialog; it is
     * null until that reply arrives.
     */
    private GatewayConfig.ZoneGateway addCard;
    /**
     * The last route (meters, seconds) and the fare estimate it gave.
     */
    private long routeMeters;
    private long routeSeconds;
    private Eta eta;

    @Override
    public int getLayoutId() {
        return R.layout.new_book_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_book);
        Activity activity = getActivity();
        vehSeekBar = ButterKnife.findById(view, R.id.vehSeekBar);
        vehSeekBar.setListener(this);
        // The carousel is not kept in a field; only its listener is set, and its choices arrive
        // through onVehicleNearHorizontalChanged.
        ButterKnife.<VehicleHorizontalScrollView>findById(view, R.id.vehicleScroll).setListener(this);
        tvCreditCard = ButterKnife.findById(view, R.id.tvCreditCard);

        // The book types are listed in TripMode order, so a position is a TripMode ordinal.
        spnBookType.setAdapter(stringAdapter(activity, R.array.book_types));
        // For a from-airport trip the meet-and-greet position is sent as its value in getETA;
        // other modes send 0.
        mSpinnerMeetGreet.setAdapter(stringAdapter(activity, R.array.book_meet_greet));
        // All three spinners share this fragment as listener. onItemSelected tells them apart only
        // to update the book type's options.
        spnBookType.setOnItemSelectedListener(this);
        mSpinnerMeetGreet.setOnItemSelectedListener(this);
        mSpinnerHourly.setOnItemSelectedListener(this);
        // Checking the box turns ONE_WAY into ROUND_TRIP in getTripMode, so the fare is asked
        // again with the new mode and rate.
        mCbRoundTrip.setOnCheckedChangeListener((button, checked) -> requestEta());

        // tvCreditCard must be looked up before this call, since setSelectedCard writes to it. The
        // session's default card is shown until the card list reply arrives.
        setSelectedCard(SessionManager.getInstance(activity).getCreditCardDefault(false));
        // The reply brings the card list into the session and the zone's way to add a card.
        sendSocketRequest(new SocketRequest(new JSONObject(), "getListCard"));
    }

    /**
     * Fills the adapter in resource order, which is what lets getTripMode read a book-type
     * position as an enum ordinal.
     */
    private StringSpinnerAdapter stringAdapter(Activity activity, int arrayRes) {
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.item_spinner_cab);
        adapter.addAll(Arrays.asList(getResources().getStringArray(arrayRes)));
        return adapter;
    }

    /**
     * The banners meant for the home page are shown here; the other pages get theirs from
     * onViewsReady, which this page does not call.
     */
    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = (BaseActivity) getActivity();
        // The constant is compared with equalsIgnoreCase, so a null apply-to value counts as not
        // matching and the banner is added.
        if ("other view".equalsIgnoreCase(SessionManager.getInstance(activity).getApplyTo())) {
            activity.removeAdsView();
        } else {
            activity.addAdsView();
        }
    }

    @Override
    public void onDestroy() {
        // Only a client that some route actually built is cleaned.
        if (directionApi != null) {
            directionApi.clean();
        }
        super.onDestroy();
    }

    /**
     * Example: the ONE_WAY position with the box checked gives ROUND_TRIP. The HOURLY position
     * gives HOURLY even if the box was left checked, because the box only modifies ONE_WAY.
     */
    private Booking.TripMode getTripMode() {
        Booking.TripMode mode = Booking.TripMode.values()[spnBookType.getSelectedItemPosition()];
        return mode == Booking.TripMode.ONE_WAY && mCbRoundTrip.isChecked() ? Booking.TripMode.ROUND_TRIP : mode;
    }

    /**
     * Both airport modes and one-way rate as REGULAR. The rate's ordinal goes into getETA and the
     * booking's typeRate.
     */
    private Booking.RateType getRateType() {
        switch (getTripMode()) {
            case HOURLY:
                return Booking.RateType.HOURLY;
            case ROUND_TRIP:
                return Booking.RateType.ROUND_TRIP;
            default:
                return Booking.RateType.REGULAR;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the book type changes which options are shown. Meet-and-greet and package changes
        // just re-price.
        if (parent == spnBookType) {
            showBookType();
        }
        requestEta();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Shows the options of the chosen book type; a flight or package of another type is dropped.
     */
    private void showBookType() {
        Booking.TripMode mode = getTripMode();
        boolean fromAirport = mode == Booking.TripMode.FROM_AIRPORT;
        mContainFlight.setVisibility(fromAirport ? View.VISIBLE : View.GONE);
        containMeetGreet.setVisibility(fromAirport ? View.VISIBLE : View.GONE);
        mContainFlightToAirport.setVisibility(mode == Booking.TripMode.TO_AIRPORT ? View.VISIBLE : View.GONE);
        mViewHourly.setVisibility(mode == Booking.TripMode.HOURLY ? View.VISIBLE : View.GONE);
        mCbRoundTrip.setVisibility(mode == Booking.TripMode.ONE_WAY || mode == Booking.TripMode.ROUND_TRIP ? View.VISIBLE : View.GONE);
        // Switching between the two airport modes keeps the chosen flight; any other mode drops
        // it.
        if (!fromAirport && mode != Booking.TripMode.TO_AIRPORT) {
            flightInfo = null;
        }
        if (mode != Booking.TripMode.HOURLY) {
            // Clearing the adapter makes getPackage return null, and lets onEtaResponse fill a
            // fresh package list the next time the mode is hourly.
            mSpinnerHourly.setAdapter(null);
        }
    }

    @OnClick(R.id.btnIntroType)
    void onTypeTravelClick() {
        MessageDialogs.showMessage(getActivity(), R.string.book_type_info);
    }

    @OnClick(R.id.btnIntroPk)
    void onPackageInfoClick() {
        MessageDialogs.showMessage(getActivity(), R.string.book_package_info);
    }

    @OnClick(R.id.tvAddFromPickUp)
    void onSearchFromClick() {
        searchLocation(SearchLocationActivity.SearchType.from, REQUEST_FROM);
    }

    @OnClick(R.id.tvAddToPickUp)
    void onSearchToClick() {
        searchLocation(SearchLocationActivity.SearchType.to, REQUEST_TO);
    }

    @OnClick(R.id.llDestinationAdditional)
    void onSearchExtraDestinationClick() {
        searchLocation(SearchLocationActivity.SearchType.extra, REQUEST_EXTRA);
    }

    /**
     * The request code decides in onActivityResult which of the three locations the result
     * replaces.
     */
    private void searchLocation(SearchLocationActivity.SearchType type, int requestCode) {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search changes nothing. The booking screen's return is skipped before the
        // searchResult extra is read.
        if (resultCode != Activity.RESULT_OK || data == null || requestCode == REQUEST_BOOK) {
            return;
        }
        Location2 location = ((LocationResult) data.getSerializableExtra("searchResult")).getSearchDetail();
        switch (requestCode) {
            case REQUEST_FROM:
                pickup = location;
                // Only a new pickup reloads the vehicle types, because the zone is looked up from
                // the pickup's geo.
                loadVehicleTypes();
                break;
            case REQUEST_TO:
                destination = location;
                break;
            case REQUEST_EXTRA:
                extraDestination = location;
                break;
        }
        // requestEta returns early until a vehicle is chosen. The first pickup's fare therefore
        // waits for the seek bar to report a type after the vehicle list reply.
        showAddresses();
        requestEta();
    }

    private void showAddresses() {
        mTextViewPickUpLocation.setText(pickup != null ? pickup.getAddress() : "");
        mTextViewDestination.setText(destination != null ? destination.getAddress() : "");
        tvAddDestinationAdditional.setText(extraDestination != null ? extraDestination.getAddress() : "");
    }

    @OnClick(R.id.imAddDestination)
    void onAddAdditionalAddressClick() {
        // The extra-stop row opens before the search. If the search is cancelled, the row stays
        // visible with empty text until removed.
        llDestinationAdditional.setVisibility(View.VISIBLE);
        imAddDestination.setVisibility(View.GONE);
        onSearchExtraDestinationClick();
    }

    @OnClick(R.id.imvRemoveAdditionalAdd)
    void onRemoveAdditionalAddressClick() {
        extraDestination = null;
        llDestinationAdditional.setVisibility(View.GONE);
        imAddDestination.setVisibility(View.VISIBLE);
        showAddresses();
        requestEta();
    }

    /**
     * Swaps the destination and the extra stop.
     */
    @OnClick(R.id.imbChangeAdd)
    void onChangeExDestination() {
        // Example: with a destination A and no extra stop, the destination becomes null and A
        // becomes the extra stop. The next fare then takes the no-destination path.
        Location2 location = destination;
        destination = extraDestination;
        extraDestination = location;
        showAddresses();
        requestEta();
    }

    @OnClick(R.id.imClearDestination)
    void onClearDestinationClick() {
        // With no destination, requestEta sends an empty route (0 meters, 0 seconds), so only
        // modes priced without a route get a meaningful fare.
        destination = null;
        showAddresses();
        requestEta();
    }

    private void loadVehicleTypes() {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", SessionManager.getInstance(getActivity()).getFleetId());
            // The pickup's geo is wrapped in a JSONArray. On a JSONException the request still
            // goes out with whatever fields were put.
            json.put("geo", new JSONArray(pickup.getGeo()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSocketRequest(new SocketRequest(json, "getVehicleTypes"));
    }

    /**
     * An area without vehicles hides the request panel. Otherwise the last chosen type stays
     * chosen when the zone still has it; the seek bar then reports the choice.
     */
    @Subscribe
    public void onVehicleListResponse(VehicleListResponse response) {
        // vehicles is replaced before the check, so a failed or empty reply also discards the
        // previous zone's types.
        vehicles = response.getResponse();
        if (response.getReturnCode() != 1 || vehicles == null || vehicles.isEmpty()) {
            tvNoSupArea.setVisibility(View.VISIBLE);
            mRequestView.hide();
            return;
        }
        tvNoSupArea.setVisibility(View.GONE);
        services = response.getServices();
        currencyISO = response.getCurrencyISO();
        distanceUnit = response.getDistanceUnit();
        mRequestView.show();
        vehSeekBar.setVehicleNears(vehicles);
        // The previous choice, possibly null, is handed back to the seek bar so it can keep that
        // type selected if the new zone has it.
        vehSeekBar.setSelectedVehicle(vehicleId);
    }

    /**
     * A type that groups others leaves the choice to the carousel, which reports it.
     */
    @Override
    public void onVehicleNearChanged(String vehicleId, boolean fromUser) {
        if (mRequestView.showGroup(findVehicle(vehicleId))) {
            return;
        }
        chooseVehicle(vehicleId);
    }

    /**
     * A vehicle other than the chosen one empties the package list: its own comes with its fare.
     */
    private void chooseVehicle(String vehicleId) {
        // The first choice also clears the package list, since a new id never equals a null
        // previous one.
        if (!vehicleId.equals(this.vehicleId)) {
            mSpinnerHourly.setAdapter(null);
        }
        this.vehicleId = vehicleId;
        requestEta();
    }

    @Override
    public void onSeeBarVehicleClick(String vehicleId) {
        // The tapped id is not used: the fare sheet is asked for the currently chosen vehicleId.
        onETAFareClick();
    }

    @Override
    public void onVehicleNearHorizontalChanged(String vehicleId, boolean fromUser) {
        // Only a user's choice is remembered. A choice made by code clears it, so the next tap on
        // that type opens its sheet.
        carouselChosen = fromUser ? vehicleId : null;
        chooseVehicle(vehicleId);
    }

    /**
     * A tap on the carousel's chosen type opens its fare sheet.
     */
    @Override
    public void onVehicleClick(String vehicleId) {
        // Example: the user taps type B, and the carousel reports B from the user, so
        // carouselChosen is B and this click is skipped. A second tap on B finds carouselChosen
        // null and opens the sheet.
        if (!vehicleId.equals(carouselChosen)) {
            onETAFareClick();
        }
        carouselChosen = null;
    }

    /**
     * Empty on purpose: the listener interfaces require these callbacks and this screen does
     * nothing on them.
     */
    @Override
    public void onHideNext(boolean nextHidden) {
    }

    @Override
    public void onHidePre(boolean preHidden) {
    }

    @Override
    public void backToHome() {
    }

    /**
     * The vehicle type with this id, among the zone's types and those they group.
     */
    private VehicleNear findVehicle(String id) {
        // Top-level types are searched first, then their children one level deep. The first id
        // match wins, and null is returned when no type matches.
        List<VehicleNear> all = new ArrayList<>(vehicles);
        for (VehicleNear vehicle : vehicles) {
            if (vehicle.getChild() != null) {
                all.addAll(vehicle.getChild());
            }
        }
        for (VehicleNear vehicle : all) {
            if (vehicle.getVehicleType().equals(id)) {
                return vehicle;
            }
        }
        return null;
    }

    /**
     * Opens the fare sheet of the chosen vehicle.
     */
    @OnClick(R.id.tvETAFare)
    void onETAFareClick() {
        if (vehicleId == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", SessionManager.getInstance(getActivity()).getFleetId());
            json.put("vehicleTypeId", vehicleId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendSocketRequest(new SocketRequest(json, "getCarPrice"));
    }

    @Subscribe
    public void onCarPriceResponse(CarPrice carPrice) {
        // The sheet is for the vehicle chosen when the reply arrives. If that type is no longer in
        // the list, no sheet opens.
        VehicleNear vehicle = findVehicle(vehicleId);
        if (vehicle != null) {
            new CarPriceDialog(this, carPrice, currencyISO, vehicle, distanceUnit).show();
        }
    }

    @OnClick(R.id.tvTimePickup)
    void onTimePickupClick() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                (picker, year, month, day) -> pickTime(year, month, day),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // The date picker opens on today, and its minimum date is now, so earlier days cannot be
        // picked.
        dialog.getDatePicker().setMinDate(now.getTimeInMillis());
        // The neutral button goes back to booking for now by clearing the reserved time.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.now), (d, which) -> setPickupTime(null));
        dialog.show();
    }

    private void pickTime(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(getActivity(), (picker, hour, minute) -> {
            Calendar time = Calendar.getInstance();
            // Seconds are set to 0. The picker opens on the current hour and minute, and the
            // chosen time is then re-priced through setPickupTime.
            time.set(year, month, day, hour, minute, 0);
            setPickupTime(time.getTime());
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity())).show();
    }

    private void setPickupTime(Date time) {
        pickupTime = time;
        mTextViewTimePickup.setText(time == null ? getString(R.string.now)
                : DateFormatter.formatDate(DateFormatter.formatDatePickUpTime(time), getActivity()));
        requestEta();
    }

    private String getPickUpTimeText() {
        // "Now" is sent as the literal time text in getETA and the promo check. A reserved time
        // uses formatDatePickUpTime, the same format the booking's pickUpTime uses.
        return pickupTime == null ? "Now" : DateFormatter.formatDatePickUpTime(pickupTime);
    }

    private String getFlightNumber() {
        // FROM_AIRPORT reads the from-airport field. Every other mode, non-airport modes included,
        // reads the to-airport field.
        EditText field = getTripMode() == Booking.TripMode.FROM_AIRPORT ? edtFlight : edtFlightToAirport;
        return field.getText().toString().trim();
    }

    @OnClick({R.id.btnApplyAirline, R.id.btnApplyAirlineTo})
    void onApplyAirlineClick() {
        String flightNumber = getFlightNumber();
        if (TextUtils.isEmpty(flightNumber)) {
            MessageDialogs.showToast(getActivity(), R.string.book_flight_required, false);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", SessionManager.getInstance(getActivity()).getFleetId());
            json.put("flightNumber", flightNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageDialogs.showProgress(getActivity());
        sendSocketRequest(new SocketRequest(json, "searchFlight"));
    }

    @Subscribe
    public void onFlightListResponse(FlightListResponse response) {
        MessageDialogs.closeMessage();
        // A failed reply, a null list and an empty list all give the same no-result toast.
        if (response.getReturnCode() != 1 || response.getResponse() == null || response.getResponse().isEmpty()) {
            MessageDialogs.showToast(getActivity(), R.string.no_result_found, false);
        } else {
            new FlightSelectionDialog(this, response.getResponse()).show();
        }
    }

    /**
     * Writes the flight's display IATA into the field of the current airport mode. It does not
     * re-price.
     */
    public void setAirportInfo(Airline.FlightInfo info) {
        flightInfo = info;
        (getTripMode() == Booking.TripMode.FROM_AIRPORT ? edtFlight : edtFlightToAirport).setText(info.getIATAShow());
    }

    @OnClick(R.id.tvAddServices)
    void addServiceClick() {
        // No dialog opens before a zone reply brings services. The list passed last is the
        // previous confirmed selection, which is null the first time.
        if (services != null) {
            new AdditionalServicesDialog(this, services, bookServices, currencyISO).show();
        }
    }

    /**
     * The fee text shows the sum rounded in the zone currency. Only active services go into the
     * ETA request, through getServiceIds.
     */
    public void setAdditionalServicesFee(List<AddService> serviceList, double sum) {
        bookServices = serviceList;
        tvAddServices.setText(getString(R.string.book_services_fee, CurrencyUtil.roundNumber(currencyISO, sum)));
        requestEta();
    }

    @OnClick(R.id.tvCreditCard)
    void onCreditCardClick() {
        // addCard is passed as is, and it stays null until the card list reply arrives.
        new AddNewCardDialog(this, false, addCard, false, false).show();
    }

    /**
     * A null card books with cash.
     */
    public void setSelectedCard(CreditCard card) {
        this.card = card;
        tvCreditCard.setText(card != null ? card.getCardMask() : getString(R.string.cash));
    }

    public void callSocketSetDefaultCard(String cardId) {
        JSONObject json = new JSONObject();
        try {
            json.put("cardId", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SocketRequest request = new SocketRequest(json, "setCardDefault");
        request.setMode(7);
        sendSocketRequest(request);
    }

    /**
     * A card added in the card form, opened from the card dialog, becomes the booking's card.
     */
    @Subscribe
    public void onCardAdded(CreditCard card) {
        // Only card events with action 0 or 3 change the booking's card; any other action leaves
        // the selection as it was.
        if (card.getAction() == 0 || card.getAction() == 3) {
            setSelectedCard(card);
        }
    }

    @Subscribe
    public void onGetListCardResponse(CardListResponse response) {
        if (response.getReturnCode() == 1) {
            addCard = response.getAddCard();
            // A card chosen in the meantime is kept; only a screen still on cash takes the
            // refreshed default.
            if (card == null) {
                setSelectedCard(SessionManager.getInstance(getActivity()).getCreditCardDefault(false));
            }
        }
    }

    @OnClick(R.id.containPromo)
    void onPromoCodeClick() {
        MessageDialogs.showProgress(getActivity());
        sendSocketRequest(new SocketRequest("listPromos"));
    }

    @Subscribe
    public void onListPromoResponse(PromoListResponse response) {
        MessageDialogs.closeMessage();
        // A null list becomes an empty one, so onPromoResponse can add to it.
        promos = response.getList() != null ? new ArrayList<>(response.getList()) : new ArrayList<>();
        promoDialog = new PromoDialog(this, response, currencyISO);
        promoDialog.show();
    }

    public void showAddPromo() {
        Activity activity = getActivity();
        View dialogPromo = activity.getLayoutInflater().inflate(R.layout.dialog_promo, null, false);
        EditText edtPromo = dialogPromo.findViewById(R.id.edtPromo);
        dialogPromo.findViewById(R.id.imvClearCode).setOnClickListener(view -> edtPromo.setText(""));
        // Cancel does nothing, and an empty code is dropped without a message.
        MessageDialogs.showMessageConfirm(activity, dialogPromo, R.string.cancel, R.string.apply, () -> {
            String code = edtPromo.getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                PromoItem promo = new PromoItem();
                promo.setPromoCode(code);
                callSocketPromo(promo);
            }
        });
    }

    /**
     * Checks the promo for this pickup and time.
     */
    public void callSocketPromo(PromoItem promo) {
        // The check needs the pickup's geo and city, so it is refused until a pickup is chosen.
        if (pickup == null) {
            MessageDialogs.showToast(getActivity(), R.string.book_pickup_required, false);
            return;
        }
        MessageDialogs.showProgress(getActivity());
        JSONObject json = JsonRequests.getJSONPromotionCode(SessionManager.getInstance(getActivity()).getFleetId(),
                promo.getPromotionCode(), getPickUpTimeText(), pickup.getGeo(), pickup.getCity());
        sendSocketRequest(new SocketRequest(json, "checkPromotion"));
    }

    @Subscribe
    public void onPromoResponse(SocketResponse response) {
        MessageDialogs.closeMessage();
        // A failed check shows the server's message code and keeps any promo applied earlier.
        if (response.getReturnCode() != 1) {
            MessageDialogs.showToast(getActivity(), response.getMessageCode(), false);
            return;
        }
        // The reply's response is turned into text and parsed again by Gson into a PromoItem.
        PromoItem promo = new Gson().fromJson(response.getResponse().toString(), PromoItem.class);
        promoCode = promo.getPromotionCode();
        promoValue = promo.getValue(currencyISO);
        mTextViewPromo.setText(promoCode);
        // A code typed while the list is open joins the list as its choice.
        if (promoDialog != null && promoDialog.isShowing()) {
            // The duplicate check relies on PromoItem equality; either way the checked code
            // becomes the dialog's default.
            if (!promos.contains(promo)) {
                promos.add(promo);
                promoDialog.add(promo);
            }
            promoDialog.setDefaults(promoCode);
        }
        // The new code takes effect in the next getETA.
        requestEta();
    }

    private PlacesApiClient getDirectionApi() {
        if (directionApi == null) {
            Context context = getActivity();
            DeviceDbHelper device = DeviceDbHelper.getInstance(context);
            // Built from the device's stored server location, fleet, token map and the session
            // key. It is reused until onAuthError sets the field back to null.
            directionApi = new PlacesApiClient(LocationProvider.getInstance(context).isInChina(),
                    device.getServerLocation(), device.getFleetId(), device.getTokenMap(),
                    "android_v3_xcar", SessionManager.getInstance(context).getGoogleKey());
        }
        return directionApi;
    }

    /**
     * Asks the fare of the current choice. With a destination the route comes first, from the
     * pickup to the destination and then the extra stop; without one the route is empty.
     */
    private void requestEta() {
        // Without a pickup or a vehicle nothing is asked, and the fare view keeps whatever it
        // showed.
        if (pickup == null || vehicleId == null) {
            return;
        }
        viewEta.setVisibility(View.VISIBLE);
        mETAProgressView.setVisibility(View.VISIBLE);
        if (destination == null) {
            sendEtaRequest(0, 0);
            return;
        }
        List<String> waypoints = new ArrayList<>();
        // The route runs from the pickup through the destination and then the extra stop, in that
        // order.
        waypoints.add(destination.getLatLngString());
        if (extraDestination != null) {
            waypoints.add(extraDestination.getLatLngString());
        }
        try {
            getDirectionApi().direction(pickup.getLatLngString(), waypoints.toArray(new String[0]), false, new PlacesCallback() {
                @Override
                public void onResponse(PlacesResponse response) {
                    DirectionResponse route = (DirectionResponse) response;
                    sendEtaRequest(route.getDistance(), route.getDuration());
                }

                @Override
                public void onFailure(String message) {
                    // On each failure path the progress is hidden and the previous fare text is
                    // left as it was.
                    mETAProgressView.setVisibility(View.GONE);
                    MessageDialogs.showToast(getActivity(), R.string.caculate_distance_error, false);
                }

                // A new map token is asked for and the client rebuilt at the next route.
                @Override
                public void onAuthError() {
                    mETAProgressView.setVisibility(View.GONE);
                    directionApi = null;
                    ((BaseActivity) getActivity()).getMapToken();
                }

                @Override
                public void onNetworkError() {
                    mETAProgressView.setVisibility(View.GONE);
                    MessageDialogs.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The route's length in the zone's distance unit.
     */
    private double getDistance() {
        // Example: 12,000 m with "mi" gives 12000 / 1609.344, about 7.46. With "km" or a null unit
        // it gives 12.0.
        return routeMeters / ("mi".equalsIgnoreCase(distanceUnit) ? 1609.344 : 1000.0);
    }

    private PriceItem getPackage() {
        // Null whenever no package list is set, that is outside hourly mode or after a vehicle
        // change.
        return mSpinnerHourly.getAdapter() != null ? (PriceItem) mSpinnerHourly.getSelectedItem() : null;
    }

    /**
     * A null service list, or one with nothing active, gives an empty id list.
     */
    private List<String> getServiceIds() {
        List<String> ids = new ArrayList<>();
        if (bookServices != null) {
            for (AddService service : bookServices) {
                if (service.isActive()) {
                    ids.add(service.getServiceId());
                }
            }
        }
        return ids;
    }

    private void sendEtaRequest(long meters, long seconds) {
        // The route is stored so onEtaResponse can show its time and sendBooking can copy it into
        // the booking.
        routeMeters = meters;
        routeSeconds = seconds;
        SessionManager session = SessionManager.getInstance(getActivity());
        Booking.TripMode mode = getTripMode();
        PriceItem hourlyPackage = getPackage();
        // Without a destination, its zip code is sent empty and its geo as null. The package id is
        // null when no package is selected.
        JSONObject json = JsonRequests.getJSONGetETA(destination != null ? destination.getZipCode() : "",
                pickup.getZipCode(), vehicleId, getDistance(), seconds, session.getFleetId(), session.getUserId(),
                pickup.getGeo(), destination != null ? destination.getGeo() : null, pickup.getCity(),
                getPickUpTimeText(), mode == Booking.TripMode.FROM_AIRPORT ? mSpinnerMeetGreet.getSelectedItemPosition() : 0,
                mode.ordinal(), BOOK_FROM, promoCode, hourlyPackage != null ? hourlyPackage.getId() : null, 0,
                session.getCorporateId(), getServiceIds(), getRateType().ordinal());
        sendSocketRequest(new SocketRequest(json, "getETA"));
    }

    /**
     * Shows the fare and the route's time; an hourly booking fills its package list, emptied when
     * the vehicle changes, from the first answer that brings one.
     */
    @Subscribe
    public void onEtaResponse(EtaFare etaFare) {
        mETAProgressView.setVisibility(View.GONE);
        // A reply without an ETA clears the fare text, and the route time view keeps its previous
        // text.
        eta = etaFare.getEta() != null ? etaFare.getEta().getETAModel() : null;
        if (eta == null) {
            mETAView.setText("");
            return;
        }
        mETAView.setText(CurrencyUtil.roundNumber(eta.getCurrencyISO(), eta.getEtaFare()));
        // A route of 0 seconds, as when there is no destination, blanks the time.
        mPinView.setText(routeSeconds > 0 ? DateFormatter.getMin(routeSeconds, 0, getActivity()) : "");
        // The list is filled only while the spinner has no adapter, so later replies keep the
        // user's package. The new adapter selects its first package, and the spinner's selection
        // callback then asks the fare again with it.
        if (getTripMode() == Booking.TripMode.HOURLY && mSpinnerHourly.getAdapter() == null && eta.getPackages() != null) {
            PriceSpinnerAdapter adapter = new PriceSpinnerAdapter(getActivity(), eta.getCurrencyISO());
            adapter.addAll(eta.getPackages());
            mSpinnerHourly.setAdapter(adapter);
        }
    }

    @OnClick(R.id.btnRequestCab)
    void onRequestCabClick() {
        // Request now always books for now, even when a pickup time was picked.
        sendBooking(null);
    }

    /**
     * A reservation needs its time: without one the time picker opens first.
     */
    @OnClick(R.id.btnPreBook)
    void onPreBookClick() {
        if (pickupTime == null) {
            MessageDialogs.showToast(getActivity(), R.string.book_time_required, false);
            onTimePickupClick();
        } else {
            sendBooking(pickupTime);
        }
    }

    /**
     * Says what is missing (pickup and vehicle, a destination unless hourly, a card where the
     * fleet requires one), else sends the booking built from the screen.
     */
    private void sendBooking(Date time) {
        Activity activity = getActivity();
        SessionManager session = SessionManager.getInstance(activity);
        Booking.TripMode mode = getTripMode();
        // A missing vehicle shows the same toast as a missing pickup.
        if (pickup == null || vehicleId == null) {
            MessageDialogs.showToast(activity, R.string.book_pickup_required, false);
            return;
        }
        // Only hourly trips may be booked without a destination.
        if (destination == null && mode != Booking.TripMode.HOURLY) {
            MessageDialogs.showToast(activity, R.string.book_destination_required, false);
            return;
        }
        if (card == null && session.isRequireCreditCardBooking()) {
            MessageDialogs.showToast(activity, R.string.book_card_required, false);
            return;
        }

        Booking booking = new Booking();
        booking.setFleetId(session.getFleetId());
        booking.setBookFrom(BOOK_FROM);
        booking.setPickup(pickup);
        booking.setDestination(destination);
        // The extra stop is sent as a one-element list, or null when there is none.
        booking.setExtraDestination(extraDestination != null ? Collections.singletonList(extraDestination) : null);
        // A booking for now sends a null pickUpTime, not the "Now" text used for the fare.
        booking.setPickUpTime(time != null ? DateFormatter.formatDatePickUpTime(time) : null);
        booking.setVehicleTypeRequest(vehicleId);
        booking.setMode(mode);
        booking.setTypeRate(getRateType());
        booking.setNote(edtNote.getText().toString());
        booking.setRideSharing(mCbRideSharing.isChecked());
        booking.setBookAddServices(bookServices);
        booking.setPromo(promoCode);
        booking.setPromoValue(promoValue);
        booking.setTip(session.getTip());
        booking.setCorporateId(session.getCorporateId());
        if (mode == Booking.TripMode.FROM_AIRPORT || mode == Booking.TripMode.TO_AIRPORT) {
            // The flight number is read from the current mode's field even when no flight was
            // picked from the search. The flight details and IATA are added only when one was
            // picked.
            booking.setFlightNumber(getFlightNumber());
            if (flightInfo != null) {
                booking.setInfoAir(flightInfo);
                // The airport of the trip: where the flight lands for a pickup, where it leaves
                // for a drop-off.
                booking.setIata(mode == Booking.TripMode.FROM_AIRPORT ? flightInfo.getDestinationIata() : flightInfo.getOriginIata());
            }
        }
        PriceItem hourlyPackage = getPackage();
        // A package is added only while the hourly package list holds a selection.
        if (hourlyPackage != null) {
            booking.setPackageRateId(hourlyPackage.getId());
            booking.setPackageRateName(hourlyPackage.getName());
        }
        if (card != null) {
            // The card's tokens and details are copied into the booking. The gateway comes from
            // the session's "credit" payment method when there is one.
            booking.setPaymentType(Booking.PERSONAL);
            booking.setLocalToken(card.getLocalToken());
            booking.setCrossToken(card.getCrossToken());
            booking.setCardMask(card.getCardMask());
            booking.setCardType(card.getCardType());
            booking.setCardHolder(card.getCardHolder());
            booking.setClientId(card.getClientId());
            booking.setChargeCode(card.getChargeCode());
            PaymentMethod paymentMethod = session.getPaymentMethods("credit");
            if (paymentMethod != null) {
                booking.setGateway(paymentMethod.getGateway());
            }
        } else {
            booking.setPaymentType(Booking.CASH);
        }
        // Route figures are added only once a fare was received. The distance text is the
        // zone-unit length passed through CurrencyUtil.round with 2, then the unit, as in "7.46
        // mi".
        if (eta != null) {
            booking.setBookETA(eta);
            booking.setDistance(CurrencyUtil.round(getDistance(), 2) + " " + distanceUnit);
            booking.setDistanceValue(getDistance());
            booking.setTime(DateFormatter.getMin(routeSeconds, 0, activity));
            booking.setEstimateValue(routeSeconds);
        }

        try {
            // The progress is shown only after the JSON is built, so a JSONException sends nothing
            // and leaves no progress open.
            JSONObject json = new JSONObject(bookingGson.toJson(booking));
            MessageDialogs.showProgress(activity);
            sendSocketRequest(new SocketRequest(json, "createBooking"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The created booking is stored and opened; it is started for a result so that, with from 1,
     * leaving it opens the passenger's bookings. A reply without a booking id shows its error.
     */
    @Subscribe
    public void onBookResponse(Booking booking) {
        MessageDialogs.closeMessage();
        Activity activity = getActivity();
        // A reply without a booking id is a failure. The server's error message is shown when
        // present, otherwise the generic book_failed text.
        if (TextUtils.isEmpty(booking.getBookId())) {
            if (TextUtils.isEmpty(booking.getError_message())) {
                MessageDialogs.showMessage(activity, R.string.book_failed);
            } else {
                MessageDialogs.showMessage(activity, booking.getError_message());
            }
            return;
        }
        SessionManager.getInstance(activity).updateBook(booking);
        Intent intent = new Intent(activity, MyBookDetailActivity.class);
        intent.putExtra("book", booking.getBookId());
        intent.putExtra("from", 1);
        // It uses REQUEST_BOOK, so the return from the detail screen does nothing in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_BOOK);
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent event) {
        // Closes any progress dialog left open by a promo, flight or booking request, and hides
        // the fare progress.
        MessageDialogs.closeMessage();
        mETAProgressView.setVisibility(View.GONE);
        MessageDialogs.showToast(getActivity(), R.string.error_connection, false);
    }
}
