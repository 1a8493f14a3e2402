/*
 * Holds one ride booking as a mutable, serializable bean: its status code, driver and vehicle
 * details, pickup and destinations, payment and card data, pricing, promo, flight details and
 * dispatch flags. The nested BookingAdapter turns a Booking into the JSON request object and reads
 * a response object back. serialize groups fields under "corporateInfo", "psgInfo" and "request".
 * deserialize reads a differently shaped object, and later blocks such as "drvCancel" may override
 * status and driver details set earlier. Status is kept as an int code: setStatus(String) maps
 * server words to it and getStatusString maps it to a string resource.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mivitra.xcar.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * BookingAdapter reads and writes these fields directly rather than through the setters. So setter
 * side effects, such as the "Now" default in setPickUpTime or the promo clearing in setPromo,
 * never run during JSON conversion.
 */
@SuppressWarnings("unused")
public class Booking implements Serializable {
    public static final int STATUS_NOW = 0; // booking now, no need pick up time
    public static final int STATUS_PRE = 1; // booking pre, have pick up time
    /**
     * Status codes kept in status: PENDING is 0, CONFIRM 1, IN_CAR 2, DROP_OFF 3, PRE 4,
     * CONFIRM_PRE 5, ARRIVED 6. They are a separate scale from STATUS_NOW and STATUS_PRE above,
     * even though the first two values match.
     */
    public static final int PENDING = 0;
    public static final int CONFIRM = 1;
    /**
     * Stored by setPickUpTime when it is given a null or empty time, so the booking carries this
     * word instead of a clock time.
     */
    private static final String BOOK_NOW = "Now";
    public static final int IN_CAR = 2;
    public static final int DROP_OFF = 3;
    public static final int PRE = 4;
    public static final int CONFIRM_PRE = 5;
    public static final int ARRIVED = 6;
    /**
     * Payment type codes kept in paymentType. The serializer switches on them to choose which
     * payment block to write. Any value without its own case, such as 3, takes the same branch as
     * CASH and FLEET_CARD.
     */
    public static final int CASH = 1;
    public static final int PERSONAL = 2;
    public static final int CORPORATE = 4;
    public static final int DIRECT_BILLING = 5;
    public static final int FLEET_CARD = 6;
    public static final int PRE_PAID = 7;
    /**
     * Holds one of the status codes above and starts at 0, which is PENDING. deserialize relies on
     * this when it checks status == PENDING before letting drvCancel or drvConfirm set the status.
     */
    private int status;
    private String time;
    /**
     * Stays true unless a deserialized object has a "psgInfo" key whose value is not a JSON
     * object.
     */
    private boolean isActive = true;
    private boolean stoppedDispatch;
    private String driverFirstName;
    private String driverLastName;
    private String driverAvatar;
    private double driverLat;
    private double driverLon;
    private String bookId;
    private String plateNumber;
    private String driverPhone;
    private String driverUserId;
    private String vhcId;
    private String liked;
    public LatLng2 destinations;
    private String vehicleMakeName;
    private String vehicleModelName;
    private Rating rating;
    private boolean rideSharing;
    private boolean shareLocation;
    /**
     * The serializer copies only elements 0 and 1 of this array into psgInfo.geo, so a non-null
     * array needs at least two entries.
     */
    private double[] geo;
    private String companyName;
    private String caseNumber;
    private String vhcPhone;
    private String vehicleAvatar;
    private String street;
    private String city;
    private String state;
    private String zipCode;
    private String country;
    private String crossToken;
    private String cardType;
    private String cardHolder;
    private boolean dispatchRideSharing;
    /**
     * Starts true. deserialize overwrites it from "crossZone", then forces it back to true
     * whenever "zoneSupport" is a JSON object.
     */
    private boolean crossZone = true;
    private long estimateValue;
    private String pickUpTime;
    private String fare;
    private String displayName;
    private String distance;
    private double distanceValue;
    private boolean isDestRequired;
    private String localToken;
    private String token;
    private String gateway;
    private String cardMask;
    private String currencySymbol;
    private String currencyISO;
    private String corporateId;
    private String chargeCode;
    private String clientId;
    private String note;
    private String policies;
    private int paymentType;
    private String vehicleType;
    private String vehicleTypeRequest;
    private String fleetId;
    private String bookFrom;
    /**
     * These start as empty strings, so a booking with no flight details still sends empty
     * flightNumber and iata values inside moreInfo.flightInfo.
     */
    private String airline = "";
    private String flightNumber = "";
    private String iata = "";
    private int updateStatus;
    /**
     * Starts at -1. The serializer writes it as a string inside flightInfo, so the default goes
     * out as "-1".
     */
    private int type = -1;
    //for promo
    private String promo;
    /**
     * Sent only when promo is non-empty. setPromo resets it to null whenever the promo code is
     * cleared.
     */
    private String promoValue;
    private String error_message;

    private int tip;
    private int pricingType;

    /**
     * These flags default to true and are overwritten by deserialize only when the matching key is
     * present in the response.
     */
    private boolean rate = true;
    private boolean onDemand = true;
    private boolean dispatchImmediate = false;
    private boolean notBlackList = true;

    //for booking ETA
    private Eta bookETA;

    /**
     * These default to true. deserialize overwrites preAuthorized only when its value is not a
     * JSON object, and sameZone and timePickUp only when their keys are present.
     */
    private boolean preAuthorized = true;
    private boolean sameZone = true;
    private boolean timePickUp = true;

    //get to dropoff, to airport, from airport
    public enum TripMode {
        ONE_WAY,
        FROM_AIRPORT,
        TO_AIRPORT,
        HOURLY,
        ROUND_TRIP
    }

    /**
     * Sent by ordinal as request.typeRate: REGULAR 0, HOURLY 1, ROUND_TRIP 2. Keep this order
     * fixed for the same reason as TripMode.
     */
    public enum RateType {
        REGULAR,
        HOURLY,
        ROUND_TRIP
    }

    private TripMode mode = TripMode.ONE_WAY;
    private List<AddService> bookAddServices;
    private Location2 pickup;
    private Location2 destination;
    /**
     * Sent as request.extraDestination even when null, and read back with Location2.getList.
     */
    private List<Location2> extraDestination;
    private Airline.FlightInfo infoAir;
    private int hourly;

    // package rate chosen for the booking
    private String packageRateId;
    private String packageRateName;
    private String typeAffiliateId;
    private boolean limit = true;
    private boolean credit = true;
    /**
     * Kept as strings. deserialize stores "-1" in each one when its key is absent from the
     * response.
     */
    private String minimumBookAhead;
    private String maximumBookAhead;
    private RateType typeRate = RateType.REGULAR;
    /**
     * A value of 1 makes the serializer add corporateId for every payment type. For DIRECT_BILLING
     * and PRE_PAID, corporateId is only sent when this is 1.
     */
    private int travelerType;
    /**
     * Both are filled only when a response has preAuthorized set to false. Otherwise they keep 0.
     */
    private double preAuthorizedAmount;
    private int preAuthorizedCode;

    /**
     * Leaves bookId null. hashCode and equals call methods on bookId, so an id must be set before
     * the booking is hashed or compared.
     */
    public Booking() {
    }

    public Booking(String bookId) {
        this.bookId = bookId;
    }

    public LatLng2 getDestinations() {
        return destinations;
    }

    public void setDestinations(LatLng2 destinations) {
        this.destinations = destinations;
    }

    public double[] getGeo() {
        return geo;
    }

    public void setGeo(double[] geo) {
        this.geo = geo;
    }

    public boolean isShareLocation() {
        return shareLocation;
    }

    public void setShareLocation(boolean shareLocation) {
        this.shareLocation = shareLocation;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public boolean isDispatchRideSharing() {
        return dispatchRideSharing;
    }

    public void setDispatchRideSharing(boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public void setCaseNumber(String caseNumber) {
        this.caseNumber = caseNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public void setRideSharing(boolean rideSharing) {
        this.rideSharing = rideSharing;
    }

    public String getError_message() {
        return error_message;
    }

    public boolean isRate() {
        return rate;
    }

    public boolean isOnDemand() {
        return onDemand;
    }

    public boolean isDispatchImmediate() {
        return dispatchImmediate;
    }

    public void setDispatchImmediate(boolean dispatchImmediate) {
        this.dispatchImmediate = dispatchImmediate;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public Eta getBookETA() {
        return bookETA;
    }

    public void setBookETA(Eta bookETA) {
        this.bookETA = bookETA;
    }

    public List<AddService> getBookAddServices() {
        return bookAddServices;
    }

    public void setBookAddServices(List<AddService> bookAddServices) {
        this.bookAddServices = bookAddServices;
    }

    public Airline.FlightInfo getInfoAir() {
        return infoAir;
    }

    public void setInfoAir(Airline.FlightInfo infoAir) {
        this.infoAir = infoAir;
    }

    public TripMode getMode() {
        return mode;
    }

    public void setMode(TripMode mode) {
        this.mode = mode;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getIata() {
        return iata;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getVehicleTypeRequest() {
        return vehicleTypeRequest;
    }

    public void setVehicleTypeRequest(String vehicleTypeRequest) {
        this.vehicleTypeRequest = vehicleTypeRequest;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public int getTip() {
        return tip;
    }

    public void setTip(int tip) {
        this.tip = tip;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public String getPromo() {
        return promo;
    }

    /**
     * Clearing the promo code, with null or "", also drops promoValue, so an old discount value is
     * not kept with an empty code.
     */
    public void setPromo(String promo) {
        this.promo = promo;
        if (TextUtils.isEmpty(promo))
            promoValue = null;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * Falls back to "$" when the field is null or empty. The field itself is left unchanged.
     */
    public String getCurrencySymbol() {
        if (TextUtils.isEmpty(currencySymbol))
            return "$";
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Falls back to "USD" when the field is null or empty, without storing the default.
     */
    public String getCurrencyISO() {
        if (TextUtils.isEmpty(currencyISO))
            return "USD";
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    public double getDriverLat() {
        return driverLat;
    }

    public double getDriverLon() {
        return driverLon;
    }

    public Location2 getPickup() {
        return pickup;
    }

    public void setPickup(Location2 pickup) {
        this.pickup = pickup;
    }

    public Location2 getDestination() {
        return destination;
    }

    public void setDestination(Location2 destination) {
        this.destination = destination;
    }

    public String getPickUpTime() {
        return pickUpTime;
    }

    /**
     * A null or empty time is replaced by BOOK_NOW. Any other string is stored as given, and the
     * serializer sends it unchanged as request.pickUpTime.
     */
    public void setPickUpTime(String time) {
        if (TextUtils.isEmpty(time))
            pickUpTime = BOOK_NOW;
        else
            pickUpTime = time;
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public void setPackageRateId(String packageRateId) {
        this.packageRateId = packageRateId;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Builds the vehicle label from vehicleTypeRequest plus whichever of vhcId and plateNumber are
     * non-empty. For example, "Sedan", "V12" and "AB123" give "Sedan/ V12 [AB123]". With only a
     * plate you get "Sedan/ AB123", with only an id "Sedan/ V12", and with neither just
     * vehicleTypeRequest.
     */
    public String getVehicleTypeAndPlat() {
        if (!TextUtils.isEmpty(vhcId)) {
            if (!TextUtils.isEmpty(plateNumber)) {
                return String.format("%s/ %s [%s]", vehicleTypeRequest, vhcId, plateNumber);
            } else {
                return String.format("%s/ %s", vehicleTypeRequest, vhcId);
            }
        } else {
            if (!TextUtils.isEmpty(plateNumber)) {
                return String.format("%s/ %s", vehicleTypeRequest, plateNumber);
            } else {
                return vehicleTypeRequest;
            }
        }
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps a status word to its code through setStatus(int): "booked" to CONFIRM, "engaged" to
     * IN_CAR, "droppedOff" to DROP_OFF, "pre" to PRE, "confirmed" to CONFIRM_PRE, "arrived" to
     * ARRIVED. Any other word becomes PENDING, so a new server word silently reads as pending.
     */
    public void setStatus(String strStatus) {
        switch (strStatus) {
            case "booked":
                setStatus(CONFIRM);
                break;
            case "engaged":
                setStatus(IN_CAR);
                break;
            case "droppedOff":
                setStatus(DROP_OFF);
                break;
            case "pre":
                setStatus(PRE);
                break;
            case "confirmed":
                setStatus(CONFIRM_PRE);
                break;
            case "arrived":
                setStatus(ARRIVED);
                break;
            default:
                setStatus(PENDING);
                break;
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns an Android string resource id, not text. PRE yields 0 unless dispatch has stopped,
     * so callers must handle 0 as no label. A pending booking whose dispatch stopped shows
     * time_out instead of status_pending.
     */
    public int getStatusString() {
        switch (status) {
            case CONFIRM: // CONFIRM
                return R.string.status_confirm;
            case IN_CAR: // PICKUP
                return R.string.status_pickup;
            case DROP_OFF: // DROPPED OFF
                return R.string.status_drop_off;
            case PRE: // PRE
                return stoppedDispatch ? R.string.time_out : 0;
            case CONFIRM_PRE: // PRE-CONFIRM
                return R.string.status_confirm_reservation;
            case ARRIVED:
                return R.string.arrived_waiting;
            default: // PENDING
                return stoppedDispatch ? R.string.time_out : R.string.status_pending;
        }
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public boolean isCrossZone() {
        return crossZone;
    }

    public void setCrossZone(boolean crossZone) {
        this.crossZone = crossZone;
    }

    public boolean isSameZone() {
        return sameZone;
    }

    public void setSameZone(boolean sameZone) {
        this.sameZone = sameZone;
    }

    public boolean isStoppedDispatch() {
        return stoppedDispatch;
    }

    public void setStoppedDispatch(boolean stoppedDispatch) {
        this.stoppedDispatch = stoppedDispatch;
    }

    public boolean isTimePickUp() {
        return timePickUp;
    }

    public void setTimePickUp(boolean timePickUp) {
        this.timePickUp = timePickUp;
    }

    public boolean isPreAuthorized() {
        return preAuthorized;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isLimit() {
        return limit;
    }

    public String getDriverAvatar() {
        return driverAvatar;
    }

    public void setDriverAvatar(String driverAvatar) {
        this.driverAvatar = driverAvatar;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getLiked() {
        return liked;
    }

    public void setLiked(String liked) {
        this.liked = liked;
    }

    public String getPolicies() {
        return policies;
    }

    public void setPolicies(String policies) {
        this.policies = policies;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverUserId() {
        return driverUserId;
    }

    public void setDriverUserId(String driverUserId) {
        this.driverUserId = driverUserId;
    }

    public void setEstimateValue(long estimateValue) {
        this.estimateValue = estimateValue;
    }

    public boolean isCredit() {
        return credit;
    }

    public String getMinimumBookAhead() {
        return minimumBookAhead;
    }

    public String getMaximumBookAhead() {
        return maximumBookAhead;
    }

    public String getFare() {
        return fare;
    }

    public void setFare(String fare) {
        this.fare = fare;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTravelerType() {
        return travelerType;
    }

    public void setTravelerType(int travelerType) {
        this.travelerType = travelerType;
    }

    public double getPreAuthorizedAmount() {
        return preAuthorizedAmount;
    }

    /**
     * Hashing and equality depend only on bookId. Two Booking objects with the same id count as
     * the same booking in sets and maps, whatever their other fields hold.
     */
    @Override
    public int hashCode() {
        return bookId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Booking && bookId.equals(((Booking) obj).getBookId());
    }

    public void setIsDestRequired(boolean destRequired) {
        isDestRequired = destRequired;
    }

    public boolean isDestRequired() {
        return isDestRequired;
    }

    public void setDistanceValue(double distanceValue) {
        this.distanceValue = distanceValue;
    }

    public String getVhcPhone() {
        return vhcPhone;
    }

    public void setVhcPhone(String vhcPhone) {
        this.vhcPhone = vhcPhone;
    }

    public String getVehicleAvatar() {
        return vehicleAvatar;
    }

    public void setVehicleAvatar(String vehicleAvatar) {
        this.vehicleAvatar = vehicleAvatar;
    }

    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    /**
     * Joins make and model with a space, for example "Toyota" and "Camry" give "Toyota Camry".
     * When the model is null or empty, only vehicleMakeName is returned, which may itself be null.
     */
    public String getVehicleMakeAndModel() {
        if (!TextUtils.isEmpty(vehicleModelName)) {
            return String.format("%s %s", vehicleMakeName, vehicleModelName);
        } else {
            return vehicleMakeName;
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getPreAuthorizedCode() {
        return preAuthorizedCode;
    }

    public String getTypeAffiliateId() {
        return typeAffiliateId;
    }

    public void setTypeAffiliateId(String typeAffiliateId) {
        this.typeAffiliateId = typeAffiliateId;
    }

    public boolean notBlackList() {
        return notBlackList;
    }

    public List<Location2> getExtraDestination() {
        return extraDestination;
    }

    public void setExtraDestination(List<Location2> extraDestination) {
        this.extraDestination = extraDestination;
    }

    public RateType getTypeRate() {
        return typeRate;
    }

    public void setTypeRate(RateType typeRate) {
        this.typeRate = typeRate;
    }

    /**
     * Driver rating filled by Gson from drvInfo.rating. The time accessors read and write the
     * times field, so the JSON key Gson fills is "times", not "time".
     */
    public class Rating implements Serializable {
        public int times;
        public int stars;

        public int getTime() {
            return times;
        }

        public void setTime(int time) {
            this.times = time;
        }

        public int getStars() {
            return stars;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }
    }

    /**
     * Filled by Gson from drvInfo.destinations through its geo array field.
     */
    public static class LatLng2 implements Serializable {
        public double[] geo;

        public LatLng2(double[] latLng) {
            this.geo = latLng;
        }

        public double[] getGeo() {
            return geo;
        }

        public void setGeo(double[] geo) {
            this.geo = geo;
        }

        /**
         * Writes the second element before the first, for example geo {106.7, 10.8} gives
         * "10.8,106.7". The array needs at least two entries.
         */
        public String getLatLngString() {
            return (geo[1] + "," + geo[0]);
        }
    }

    /**
     * Json serializer and deserializer for Booking object.
     */
    public static class BookingAdapter implements JsonDeserializer<Booking>, JsonSerializer<Booking> {

        /**
         * Builds the request in a fixed order: top-level fields, then a payment block chosen by
         * paymentType, then psgInfo with location sharing, then the "request" object with route,
         * pricing, vehicle, flight and estimate data. Nested objects are converted with a fresh
         * default Gson rather than the given context.
         */
        @Override
        public JsonElement serialize(Booking bookInfo, Type type,
                                     JsonSerializationContext context) {
            Gson gson = new Gson();
            JsonObject bookObj = new JsonObject();
            // Every serialized booking is tagged with the fixed platform value "Android".
            bookObj.addProperty("platform", "Android");
            bookObj.addProperty("bookFrom", bookInfo.bookFrom);
            bookObj.addProperty("pricingType", bookInfo.pricingType);
            bookObj.addProperty("travelerType", bookInfo.travelerType);

            JsonObject payment = new JsonObject();
            // CORPORATE sends card data plus corporate fields under corporateInfo. DIRECT_BILLING
            // and PRE_PAID send only corporate fields there. PERSONAL sends card data under
            // psgInfo. CASH, FLEET_CARD and unlisted codes send no payment data. In every case
            // except CORPORATE, corporateId is added only when travelerType is 1.
            switch (bookInfo.paymentType) {
                case CORPORATE: {
                    HashMap<String, String> creditInfo = new HashMap<>();
                    creditInfo.put("localToken", bookInfo.localToken);
                    creditInfo.put("crossToken", bookInfo.crossToken);
                    creditInfo.put("gateway", bookInfo.gateway);
                    creditInfo.put("cardMask", bookInfo.cardMask);
                    // Null card holder, type and billing address fields are turned into empty
                    // strings. The token, gateway and card mask entries are put in as they are,
                    // even when null.
                    creditInfo.put("cardType", (bookInfo.cardType != null) ? bookInfo.cardType : "");
                    creditInfo.put("cardHolder", (bookInfo.cardHolder != null) ? bookInfo.cardHolder : "");
                    creditInfo.put("street", (bookInfo.street != null) ? bookInfo.street : "");
                    creditInfo.put("city", (bookInfo.city != null) ? bookInfo.city : "");
                    creditInfo.put("state", (bookInfo.state != null) ? bookInfo.state : "");
                    creditInfo.put("zipCode", (bookInfo.zipCode != null) ? bookInfo.zipCode : "");
                    creditInfo.put("country", (bookInfo.country != null) ? bookInfo.country : "");

                    payment.add("creditInfo", gson.toJsonTree(creditInfo));
                    // The client id is sent under the key "clientCaseMatter", not under its field
                    // name.
                    payment.addProperty("clientCaseMatter", bookInfo.clientId);
                    payment.addProperty("chargeCode", bookInfo.chargeCode);
                    payment.addProperty("corporateId", bookInfo.corporateId);
                    bookObj.add("corporateInfo", payment);
                }
                break;
                case PRE_PAID:
                case DIRECT_BILLING: {
                    payment.addProperty("clientCaseMatter", bookInfo.clientId);
                    payment.addProperty("chargeCode", bookInfo.chargeCode);
                    if (bookInfo.travelerType == 1)
                        payment.addProperty("corporateId", bookInfo.corporateId);
                    bookObj.add("corporateInfo", payment);
                }
                break;
                case PERSONAL: {
                    HashMap<String, String> creditInfo = new HashMap<>();
                    creditInfo.put("localToken", bookInfo.localToken);
                    creditInfo.put("crossToken", bookInfo.crossToken);
                    creditInfo.put("gateway", bookInfo.gateway);
                    creditInfo.put("cardMask", bookInfo.cardMask);
                    creditInfo.put("cardType", (bookInfo.cardType != null) ? bookInfo.cardType : "");
                    creditInfo.put("cardHolder", (bookInfo.cardHolder != null) ? bookInfo.cardHolder : "");
                    creditInfo.put("street", (bookInfo.street != null) ? bookInfo.street : "");
                    creditInfo.put("city", (bookInfo.city != null) ? bookInfo.city : "");
                    creditInfo.put("state", (bookInfo.state != null) ? bookInfo.state : "");
                    creditInfo.put("zipCode", (bookInfo.zipCode != null) ? bookInfo.zipCode : "");
                    creditInfo.put("country", (bookInfo.country != null) ? bookInfo.country : "");

                    payment.add("creditInfo", gson.toJsonTree(creditInfo));
                    // For PERSONAL the same payment object is stored as psgInfo. The code after
                    // the switch finds it there and adds shareLocation and geo to it, rather than
                    // replacing it.
                    bookObj.add("psgInfo", payment);

                    // Even for a personal card, a traveler type of 1 still needs the corporate id,
                    // sent alone in its own corporateInfo object.
                    if (bookInfo.travelerType == 1) {
                        JsonObject corporate = new JsonObject();
                        corporate.addProperty("corporateId", bookInfo.corporateId);
                        bookObj.add("corporateInfo", corporate);
                    }
                }
                break;
                case CASH:
                case FLEET_CARD:
                default: {
                    if (bookInfo.travelerType == 1) {
                        JsonObject corporate = new JsonObject();
                        corporate.addProperty("corporateId", bookInfo.corporateId);
                        bookObj.add("corporateInfo", corporate);
                    }
                }
            }

            // Reusing an existing psgInfo keeps PERSONAL card data and location fields in one
            // object. For other payment types a new object is made. Adding it again under the same
            // key just replaces the earlier entry.
            JsonObject psgInfo;
            if (bookObj.has("psgInfo")) {
                psgInfo = bookObj.getAsJsonObject("psgInfo");
            } else {
                psgInfo = new JsonObject();
            }
            psgInfo.addProperty("shareLocation", bookInfo.shareLocation);
            // geo is sent as a two-element list built from elements 0 and 1, and is left out
            // entirely when the array is null.
            if (bookInfo.getGeo() != null) {
                List<Double> geo = new ArrayList<>();
                geo.add(bookInfo.getGeo()[0]);
                geo.add(bookInfo.getGeo()[1]);
                psgInfo.add("geo", gson.toJsonTree(geo));
            }
            bookObj.add("psgInfo", psgInfo);


            JsonObject req = new JsonObject();
            req.add("pickup", gson.toJsonTree(bookInfo.pickup));
            // The TypeToken gives Gson the element type of the list, so each entry is converted as
            // a Location2.
            req.add("extraDestination", gson.toJsonTree(bookInfo.extraDestination, new TypeToken<List<Location2>>() {
            }.getType()));

            // The services entry is added only when the list holds at least one entry. An empty or
            // null list sends no key.
            if (bookInfo.getBookAddServices() != null && bookInfo.getBookAddServices().size() > 0) {
                req.add("services", AddService.get(bookInfo.getBookAddServices()));
            }

            if (bookInfo.destination != null) {
                req.add("destination", gson.toJsonTree(bookInfo.destination));
            }
            req.addProperty("pickUpTime", bookInfo.pickUpTime);

            req.addProperty("paymentType", bookInfo.paymentType);

            // promo and promoValue are sent together, and only when a promo code is set.
            if (!TextUtils.isEmpty(bookInfo.promo)) {
                req.addProperty("promo", bookInfo.promo);
                req.addProperty("promoValue", bookInfo.promoValue);
            }
            req.addProperty("tip", bookInfo.tip);

            req.addProperty("hourly", bookInfo.hourly);
            req.addProperty("packageRateId", bookInfo.packageRateId);
            req.addProperty("packageRateName", bookInfo.packageRateName);
            // Enums go out as ordinals, so the constant order in TripMode and RateType is part of
            // the request format.
            req.addProperty("type", bookInfo.mode.ordinal());
            req.addProperty("typeRate", bookInfo.typeRate.ordinal());
            // vehicleType holds JSON text, the array text that deserialize stores, and is parsed
            // back into a tree here. A non-empty typeAffiliateId then replaces it under the same
            // key with a one-element array, for example "a1" becomes ["a1"].
            if (!TextUtils.isEmpty(bookInfo.vehicleType)) {
                JsonParser jsonParser = new JsonParser();
                req.add("vehicleType", jsonParser.parse(bookInfo.vehicleType));
            }
            if (!TextUtils.isEmpty(bookInfo.typeAffiliateId)) {
                JsonArray array = new JsonArray();
                array.add(bookInfo.typeAffiliateId);
                req.add("vehicleType", array);
            }
            req.addProperty("vehicleTypeRequest", bookInfo.vehicleTypeRequest);
            req.addProperty("fleetId", bookInfo.fleetId);
            req.addProperty("note", bookInfo.note);
            req.addProperty("rideSharing", bookInfo.rideSharing);

            // flightInfo starts from the Gson tree of infoAir when present. flightNumber, iata and
            // type are then written over it, so those fields win over any values of the same name
            // in infoAir.
            JsonObject flightInfo = new JsonObject();
            if (bookInfo.infoAir != null) {
                flightInfo = gson.toJsonTree(bookInfo.infoAir).getAsJsonObject();
            }
            flightInfo.addProperty("flightNumber", bookInfo.flightNumber);
            flightInfo.addProperty("iata", bookInfo.iata);
            flightInfo.addProperty("type", String.valueOf(bookInfo.type));

            JsonObject moreInfo = new JsonObject();
            moreInfo.add("flightInfo", flightInfo);

            req.add("moreInfo", moreInfo);

            // An estimate block is sent only when an ETA is attached. setPackages(null) is called
            // on the booking's own Eta instance before it is converted, not on a copy. Distance,
            // time and estimateValue come from this booking's fields.
            if (bookInfo.bookETA != null) {
                bookInfo.bookETA.setPackages(null);
                JsonObject fare = gson.toJsonTree(bookInfo.bookETA).getAsJsonObject();
                JsonObject estimate = new JsonObject();
                estimate.addProperty("distance", bookInfo.distance);
                estimate.addProperty("distanceValue", bookInfo.distanceValue);
                estimate.addProperty("time", bookInfo.time);
                estimate.addProperty("estimateValue", bookInfo.estimateValue);
                estimate.add("fare", fare);
                req.add("estimate", estimate);
            }
            // request is added last, after psgInfo and any corporateInfo, so the top-level object
            // is complete when returned.
            bookObj.add("request", req);
            return bookObj;
        }

        /**
         * Starts from a fresh Booking, so any key missing from the response leaves that field at
         * its class default. Order matters: status is read before drvCancel and drvConfirm, which
         * only set it while it is still PENDING. crossZone is read before zoneSupport, which can
         * force it back to true.
         */
        @Override
        public Booking deserialize(JsonElement json, Type typeOfT,
                                   JsonDeserializationContext context) {
            Booking bookInfo = new Booking();
            JsonObject bookInfoObj = json.getAsJsonObject();

            if (bookInfoObj.has("pricingType")) {
                bookInfo.setPricingType(bookInfoObj.get("pricingType").getAsInt());
            }

            if (bookInfoObj.has("request")) {
                JsonObject request = bookInfoObj.getAsJsonObject("request");
                // pickup is read from request with no has check, unlike the other request fields.
                bookInfo.pickup = Location2.get(request.get("pickup"));
                if (request.has("vehicleTypeRequest"))
                    bookInfo.vehicleTypeRequest = request.get("vehicleTypeRequest").getAsString();
                if (request.has("note"))
                    bookInfo.note = request.get("note").getAsString();
                if (request.has("promoValue"))
                    bookInfo.promoValue = request.get("promoValue").getAsString();
                if (request.has("destination"))
                    bookInfo.destination = Location2.get(request.get("destination"));
                if (request.has("extraDestination"))
                    bookInfo.extraDestination = Location2.getList(request.get("extraDestination"));
                if (request.has("moreInfo")) {
                    JsonObject moreInfo = request.get("moreInfo").getAsJsonObject();
                    if (moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.get("flightInfo").getAsJsonObject();
                        if (flightInfo.has("flightNumber"))
                            bookInfo.flightNumber = flightInfo.get("flightNumber").getAsString();
                        if (flightInfo.has("iata"))
                            bookInfo.iata = flightInfo.get("iata").getAsString();
                    }
                }
                // vehicleType must be a JSON array. Its text form is stored so serialize can parse
                // it back. A non-array value throws inside getAsJsonArray, is caught and printed,
                // and leaves vehicleType unset.
                try {
                    if (request.has("vehicleType")) {
                        if (!request.get("vehicleType").isJsonNull()) {
                            bookInfo.vehicleType = request.get("vehicleType").getAsJsonArray().toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Absent or false both give false.
            bookInfo.dispatchRideSharing = bookInfoObj.has("dispatchRideSharing")
                    && bookInfoObj.get("dispatchRideSharing").getAsBoolean();
            // The top-level pickup replaces the one from request only when the response also
            // carries "code".
            if (bookInfoObj.has("pickup")) {
                if (bookInfoObj.has("code"))
                    bookInfo.pickup = Location2.get(bookInfoObj.get("pickup"));
            }
            // A nested time object supplies pickUpTime first. A top-level string pickUpTime,
            // accepted only together with "code", overrides it.
            if (bookInfoObj.has("time")) {
                JsonObject timeObj = bookInfoObj.get("time").getAsJsonObject();
                bookInfo.pickUpTime = timeObj.get("pickUpTime").getAsString();
            }
            if (bookInfoObj.has("pickUpTime")) {
                if (bookInfoObj.has("code"))
                    bookInfo.pickUpTime = bookInfoObj.get("pickUpTime").getAsString();
                else
                    bookInfo.timePickUp = bookInfoObj.get("pickUpTime").isJsonObject()
                            || bookInfoObj.get("pickUpTime").getAsBoolean();
            }
            if (bookInfoObj.has("status")) {
                bookInfo.setStatus(bookInfoObj.get("status").getAsString());
                // A pending booking flagged as a reservation is treated as PRE. For example status
                // "pending" with reservation true ends as code 4.
                if (bookInfo.status == PENDING && bookInfoObj.has("reservation") && bookInfoObj.get("reservation").getAsBoolean())
                    bookInfo.setStatus("pre");
            }

            if (bookInfoObj.has("dispatchImmediate")) {
                bookInfo.dispatchImmediate = bookInfoObj.get("dispatchImmediate").getAsBoolean();
            }

            if (bookInfoObj.has("bookId")) {
                bookInfo.bookId = bookInfoObj.get("bookId").getAsString();
            }

            if (bookInfoObj.has("token")) {
                bookInfo.token = bookInfoObj.get("token").getAsString();
            }

            if (bookInfoObj.has("bookFrom")) {
                bookInfo.bookFrom = bookInfoObj.get("bookFrom").getAsString();
            }

            if (bookInfoObj.has("currencySymbol")) {
                bookInfo.currencySymbol = bookInfoObj.get("currencySymbol").getAsString();
            }

            if (bookInfoObj.has("currencyISO")) {
                bookInfo.currencyISO = bookInfoObj.get("currencyISO").getAsString();
            }

            if (bookInfoObj.has("fleetId")) {
                bookInfo.fleetId = bookInfoObj.get("fleetId").getAsString();
            }

            if (bookInfoObj.has("psgInfo")) {
                // isActive records only whether psgInfo is a JSON object. Any other value present,
                // such as null, marks the booking inactive.
                bookInfo.isActive = bookInfoObj.get("psgInfo").isJsonObject();
                if (bookInfoObj.get("psgInfo").isJsonObject()) {
                    JsonObject psgInfo = bookInfoObj.getAsJsonObject("psgInfo");
                    if (psgInfo.has("shareLocation")) {
                        bookInfo.shareLocation = psgInfo.get("shareLocation").getAsBoolean();
                    }
                }
            }

            // Driver and vehicle details come from drvInfo. Only some keys are checked for JSON
            // null before getAsString is called. rating and destinations are built by a fresh Gson
            // from their sub-objects.
            if (bookInfoObj.has("drvInfo")) {
                if (!bookInfoObj.get("drvInfo").isJsonNull()) {
                    JsonObject drvInfo = bookInfoObj.getAsJsonObject("drvInfo");
                    if (drvInfo.has("companyName") && !drvInfo.get("companyName").isJsonNull()) {
                        bookInfo.setCompanyName(drvInfo.get("companyName").getAsString());
                    }
                    if (drvInfo.has("caseNumber") && !drvInfo.get("caseNumber").isJsonNull()) {
                        bookInfo.setCaseNumber(drvInfo.get("caseNumber").getAsString());
                    }
                    if (drvInfo.has("plateNumber")) {
                        bookInfo.plateNumber = drvInfo.get("plateNumber").getAsString();
                    }
                    if (drvInfo.has("liked")) {
                        bookInfo.liked = drvInfo.get("liked").getAsString();
                    }
                    if (drvInfo.has("rating")) {
                        bookInfo.rating = new Gson().fromJson(drvInfo.get("rating").getAsJsonObject(), Rating.class);
                    }
                    if (drvInfo.has("destinations")) {
                        bookInfo.destinations = new Gson().fromJson(drvInfo.get("destinations").getAsJsonObject(), LatLng2.class);
                    }
                    if (drvInfo.has("firstName")) {
                        bookInfo.driverFirstName = drvInfo.get("firstName").getAsString();
                    }
                    if (drvInfo.has("lastName")) {
                        bookInfo.driverLastName = drvInfo.get("lastName").getAsString();
                    }
                    if (drvInfo.has("avatar") && !drvInfo.get("avatar").isJsonNull()) {
                        bookInfo.driverAvatar = drvInfo.get("avatar").getAsString();
                    }
                    if (drvInfo.has("phone")) {
                        bookInfo.driverPhone = drvInfo.get("phone").getAsString();
                    }
                    if (drvInfo.has("userId")) {
                        bookInfo.driverUserId = drvInfo.get("userId").getAsString();
                    }
                    if (drvInfo.has("vhcId")) {
                        bookInfo.vhcId = drvInfo.get("vhcId").getAsString();
                    }
                    if (drvInfo.has("vehicleAvatar")) {
                        bookInfo.vehicleAvatar = drvInfo.get("vehicleAvatar").getAsString();
                    }
                    if (drvInfo.has("vhcPhone") && !drvInfo.get("vhcPhone").isJsonNull()) {
                        bookInfo.vhcPhone = drvInfo.get("vhcPhone").getAsString();
                    }
                    if (drvInfo.has("vehicleMakeName")) {
                        bookInfo.vehicleMakeName = drvInfo.get("vehicleMakeName").getAsString();
                    }
                    if (drvInfo.has("vehicleModelName")) {
                        bookInfo.vehicleModelName = drvInfo.get("vehicleModelName").getAsString();
                    }
                }
            }

            // drvCancel takes precedence: drvConfirm is read only when drvCancel is absent or
            // null. Either block sets the status only while it is still PENDING.
            if (bookInfoObj.has("drvCancel") && !bookInfoObj.get("drvCancel").isJsonNull()) {
                JsonObject drvCancel = bookInfoObj.getAsJsonObject("drvCancel");
                if (drvCancel.has("status") && bookInfo.status == PENDING) {
                    bookInfo.setStatus(drvCancel.get("status").getAsString());
                }
                if (drvCancel.has("phone")) {
                    String phone = drvCancel.get("phone").getAsString();
                    // A phone that differs from the one in drvInfo means another driver, so the
                    // driver phone is replaced and the plate number from drvInfo is cleared.
                    if (!phone.equals(bookInfo.driverPhone)) {
                        bookInfo.driverPhone = phone;
                        bookInfo.plateNumber = null;
                    }
                }
                if (drvCancel.has("fleetId")) {
                    bookInfo.fleetId = drvCancel.get("fleetId").getAsString();
                }
                if (drvCancel.has("userId")) {
                    bookInfo.driverUserId = drvCancel.get("userId").getAsString();
                }
            } else if (bookInfoObj.has("drvConfirm") && !bookInfoObj.get("drvConfirm").isJsonNull()) {
                JsonObject drvConfirm = bookInfoObj.getAsJsonObject("drvConfirm");
                if (drvConfirm.has("status") && bookInfo.status == PENDING) {
                    bookInfo.setStatus(drvConfirm.get("status").getAsString());
                }
                if (drvConfirm.has("phone")) {
                    String phone = drvConfirm.get("phone").getAsString();
                    if (!phone.equals(bookInfo.driverPhone)) {
                        bookInfo.driverPhone = phone;
                        bookInfo.plateNumber = null;
                    }
                }
                if (drvConfirm.has("fleetId")) {
                    bookInfo.fleetId = drvConfirm.get("fleetId").getAsString();
                }
                if (drvConfirm.has("userId")) {
                    bookInfo.driverUserId = drvConfirm.get("userId").getAsString();
                }
            }
            if (bookInfoObj.has("promo")) {
                bookInfo.promo = bookInfoObj.get("promo").getAsString();
            }
            if (bookInfoObj.has("crossZone")) {
                bookInfo.crossZone = bookInfoObj.get("crossZone").getAsBoolean();
            }
            // Runs after the crossZone read, so a zoneSupport object sets crossZone to true even
            // when "crossZone" was false.
            if (bookInfoObj.has("zoneSupport")) {
                if (bookInfoObj.get("zoneSupport").isJsonObject()) {
                    bookInfo.crossZone = true;
                }
            }
            if (bookInfoObj.has("sameZone")) {
                bookInfo.sameZone = bookInfoObj.get("sameZone").getAsBoolean();
            }
            if (bookInfoObj.has("limit")) {
                bookInfo.limit = bookInfoObj.get("limit").getAsBoolean();
            }
            if (bookInfoObj.has("rate")) {
                bookInfo.rate = bookInfoObj.get("rate").getAsBoolean();
            }
            if (bookInfoObj.has("onDemand")) {
                bookInfo.onDemand = bookInfoObj.get("onDemand").getAsBoolean();
            }
            if (bookInfoObj.has("error_message")) {
                bookInfo.error_message = bookInfoObj.get("error_message").getAsString();
            }
            if (bookInfoObj.has("stoppedDispatch")) {
                bookInfo.stoppedDispatch = bookInfoObj.get("stoppedDispatch").getAsBoolean();
            }
            if (bookInfoObj.has("notBlackList")) {
                bookInfo.notBlackList = bookInfoObj.get("notBlackList").getAsBoolean();
            }
            if (bookInfoObj.has("credit")) {
                bookInfo.credit = bookInfoObj.get("credit").getAsBoolean();
            }
            // Missing limits become "-1" rather than null, so callers always get a string.
            bookInfo.minimumBookAhead = bookInfoObj.has("minimumBookAhead")
                    ? bookInfoObj.get("minimumBookAhead").getAsString() : "-1";
            bookInfo.maximumBookAhead = bookInfoObj.has("maximumBookAhead")
                    ? bookInfoObj.get("maximumBookAhead").getAsString() : "-1";

            // The flag is read only when preAuthorized is not an object. The amount and code are
            // taken only when it is false, and otherwise stay 0.
            if (bookInfoObj.has("preAuthorized") && !bookInfoObj.get("preAuthorized").isJsonObject()) {
                bookInfo.preAuthorized = bookInfoObj.get("preAuthorized").getAsBoolean();
                if (!bookInfo.preAuthorized) {
                    if (bookInfoObj.has("preAuthorizedAmount")) {
                        bookInfo.preAuthorizedAmount = bookInfoObj.get("preAuthorizedAmount").getAsDouble();
                    }
                    if (bookInfoObj.has("preAuthorizedCode")) {
                        bookInfo.preAuthorizedCode = bookInfoObj.get("preAuthorizedCode").getAsInt();
                    }
                }
            }

            return bookInfo;
        }
    }
}
