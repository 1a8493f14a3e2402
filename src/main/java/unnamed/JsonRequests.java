/*
 * Static builders for the JSON request bodies the app sends. Each method creates a fresh
 * JSONObject, puts its arguments under fixed keys and returns it. A JSONException from put is
 * printed and swallowed, so the caller gets the keys set before the failure rather than an
 * exception. Coordinates travel as JSON arrays: getJSONUpdateHomeAddress builds longitude then
 * latitude itself, while the others keep the caller's array order through toObjectList. No state
 * is shared between calls.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequests {
    /**
     * get json get list book
     *
     * @param limit      : limit book
     * @param skip       : skip book
     * @param reservated : get reservation or not
     * @return JSONObject
     */
    public static JSONObject getJSONGetListBook(int limit, int skip, boolean reservated) {
        // put throws JSONException only for a null key or a NaN or infinite double, so with int
        // and boolean values this catch is not reached.
        JSONObject json = new JSONObject();
        try {
            json.put("limit", limit);
            json.put("skip", skip);
            // Sent under the key reservation; limit 10, skip 20, true gives those three keys.
            json.put("reservation", reservated);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get json get list book
     *
     * @param limit : limit book
     * @param skip  : skip book
     * @return JSONObject
     */
    public static JSONObject getJSONGetListBook(int limit, int skip) {
        // This overload omits reservation entirely rather than sending false.
        JSONObject json = new JSONObject();
        try {
            json.put("limit", limit);
            json.put("skip", skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON authorized
     *
     * @param sessionData of user
     * @return JSONObject
     */
    public static JSONObject getJSONAuthorise(SessionData sessionData, Context context, String fleetId) {
        JSONObject json = new JSONObject();
        try {

            // The phone goes as a nested object holding the country and number from the session's
            // phone format.
            JSONObject phone = new JSONObject();
            phone.put("country", sessionData.getPhoneFormat().getCountry());
            phone.put("number", sessionData.getPhoneFormat().getNumber());
            json.put("phone", phone);

            // A null or empty fleetId falls back to the session's fleet id; any other value
            // overrides it.
            json.put("fleetId", TextUtils.isEmpty(fleetId) ? sessionData.getFleetId() : fleetId);
            json.put("deviceToken", sessionData.getDeviceToken());
            // The remaining keys are constants that identify the client, plus the device id from
            // DeviceUtils.
            json.put("appType", "passenger");
            json.put("platform", "android");
            json.put("rv", "4.6.2801");
            json.put("appName", "xcar_p");
            json.put("ime", DeviceUtils.getDeviceId(context));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get list inbox
     *
     * @param end    : position
     * @param fleet  : fleetId
     * @param start  : position
     * @param userId : userId
     * @return : JSONObject
     */
    public static JSONObject getJSONGetListInbox(int end, String fleet, int start, String userId) {
        // start and end are sent as given, with no check on their order.
        JSONObject json = new JSONObject();
        try {
            json.put("appType", "passenger");
            json.put("end", end);
            json.put("fleetId", fleet);
            json.put("start", start);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON read inbox
     *
     * @param id:     inbox id
     * @param userId: user Id
     * @return :JSONObject
     */
    public static JSONObject getJSONReadInbox(String id, String userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get json delete inbox
     *
     * @param listInbox : list inbox
     * @return JSONObject
     */
    public static JSONObject getJSONDeleteInbox(ArrayList<String> listInbox) {
        JSONObject json = new JSONObject();
        try {
            // Each id becomes one element of the listInbox array.
            JSONArray listJsonArray = new JSONArray(listInbox);
            json.put("listInbox", listJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONUpdatePassengerInfo(String avatarData, String email, String firstName, String lastName, int tips, int gender, String dob, String street, String city, String state, String zipCode, String country) {
        // The optional-looking fields are still put: a null value passed to put removes the key
        // instead of sending null.
        JSONObject json = new JSONObject();
        try {
            // The avatar, a Base64 PNG, is sent under the key dataObjEncode.
            json.put("dataObjEncode", avatarData);
            json.put("email", email);
            json.put("firstName", firstName);
            json.put("lastName", lastName);
            json.put("tips", tips);
            // gender, dob and the address object nest under profile; the address postal code uses
            // the lower-case key zipcode.
            JSONObject profile = new JSONObject();
            profile.put("gender", gender);
            profile.put("dob", dob);
            JSONObject address = new JSONObject();
            address.put("street", street);
            address.put("city", city);
            address.put("state", state);
            address.put("zipcode", zipCode);
            address.put("country", country);
            profile.put("address", address);
            json.put("profile", profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject getJSONUpdateHomeAddress(int type, String address, String zipCode, String businessName,
                                                      String city, boolean isDelete, double latitude, double longitude) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("address", address);
            // Here the postal code key is zipCode, unlike the zipcode key in
            // getJSONUpdatePassengerInfo.
            json.put("zipCode", zipCode);
            json.put("businessName", businessName);
            json.put("city", city);
            json.put("isDelete", isDelete);
            // Longitude goes first, the GeoJSON order: latitude 10.77 with longitude 106.70 gives
            // [106.70, 10.77]. A NaN coordinate makes put throw, which leaves geo out.
            List<Double> geo = new ArrayList<>();
            geo.add(longitude);
            geo.add(latitude);
            JSONArray geoJSON = new JSONArray(geo);
            json.put("geo", geoJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get json get list receipt
     *
     * @param start  : position
     * @param userId : user Id
     * @param fleet  : fleet Id
     * @param limit  : limit receipt
     * @return JSONObject
     */
    public static JSONObject getJSONGetListReceipt(int start, String userId, String fleet, int status, int limit) {
        JSONObject json = new JSONObject();
        try {
            json.put("start", start);
            json.put("userId", userId);
            json.put("fleetId", fleet);
            json.put("status", status);
            // The page size is sent under num, and isDriver is always false.
            json.put("num", limit);
            json.put("isDriver", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get json delete card
     *
     * @param listCards : listCard of user
     * @return JSONObject
     */
    public static JSONObject getJSONDeleteCard(JSONArray listCards) {
        JSONObject json = new JSONObject();
        try {
            json.put("listCard", listCards);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON edit card
     *
     * @param cardNumber
     * @param expiredDate
     * @param cardHolder
     * @param postalCode
     * @param cardCVV
     * @param gateway
     * @return JSONObject
     */
    public static JSONObject getJSONEdtCard(String cardNumber, String expiredDate, String cardHolder, String postalCode, String cardCVV, String gateway, String street, String city, String state, String country) {
        // The security code is sent under the key cvv; the other keys match the parameter names.
        JSONObject json = new JSONObject();
        try {
            json.put("cardNumber", cardNumber);
            json.put("expiredDate", expiredDate);
            json.put("cardHolder", cardHolder);
            json.put("postalCode", postalCode);
            json.put("cvv", cardCVV);
            json.put("gateway", gateway);
            json.put("street", street);
            json.put("city", city);
            json.put("state", state);
            json.put("country", country);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON cancel job
     *
     * @param fleetId
     * @param bookId
     * @return JSONObject
     */
    public static JSONObject getJSONCancelJob(String fleetId, String bookId) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON send message
     *
     * @param userId
     * @param fleetId
     * @param bookId
     * @param phone
     * @param body
     * @param messageId
     * @return JSONObject
     */
    public static JSONObject getJSONSendMessage(String userId, String fleetId,
                                                String bookId, String phone, String body, String messageId) {
        // messageId is sent under id, and appType is fixed rather than taken from a parameter.
        JSONObject json = new JSONObject();
        try {
            json.put("bookId", bookId);
            json.put("fleetId", fleetId);
            json.put("phone", phone);
            json.put("body", body);
            json.put("userId", userId);
            json.put("appType", "driver");
            json.put("id", messageId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON promotion code
     *
     * @param promoCode
     * @return JSONObject
     */
    public static JSONObject getJSONPromotionCode(String promoCode) {
        JSONObject json = new JSONObject();
        try {
            // This overload sends the code under promoCode, with bookFrom fixed.
            json.put("promoCode", promoCode);
            json.put("bookFrom","paxApp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    public static JSONObject getJSONPromotionCode(String fleetID, String code, String pickupTime, double[] pickup, String city) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetID);
            // This overload uses the key promotionCode, not promoCode, and puts the pickup time
            // under date.
            json.put("promotionCode", code);
            json.put("date", pickupTime);
            // city is left out when null or empty rather than sent blank.
            if (!TextUtils.isEmpty(city))
                json.put("city", city);
            // pickup must be non-null: toObjectList throws NullPointerException on null, which
            // this catch does not handle.
            JSONArray geo = new JSONArray(toObjectList(pickup));
            json.put("geo", geo);
            json.put("bookFrom","paxApp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON send receipt
     *
     * @param email
     * @param bookId
     * @return JSONObject
     */
    public static JSONObject getJSONSendReceipt(String email, String bookId) {
        JSONObject json = new JSONObject();
        try {
            // type and manual are constants; only email and bookId vary.
            json.put("type", 2);
            json.put("email", email);
            json.put("manual", true);
            json.put("bookId", bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON get icon on map
     *
     * @param fleetId
     * @param vehicleType
     * @param pricingType
     * @return JSONObject
     */
    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType, int pricingType) {
        JSONObject json = new JSONObject();
        try {
            json.put("fleetId", fleetId);
            json.put("vehicleType", vehicleType);
            // pricingType is sent as an int.
            json.put("pricingType", pricingType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON  get ETA
     *
     * @param zipCodeTo
     * @param zipCodeFrom
     * @param vehicleTypeId
     * @param distance
     * @param duration
     * @param fleetId
     * @param userId
     * @param pickup
     * @param destination
     * @param city
     * @param time
     * @param meetDriver
     * @param bookType
     * @param bookFrom
     * @param promotionCode
     * @param packageRateId
     * @param pricingType
     * @param corporateId
     * @param listService
     * @return
     */
    public static JSONObject getJSONGetETA(String zipCodeTo, String zipCodeFrom, String vehicleTypeId
            , double distance, long duration, String fleetId, String userId, double[] pickup, double[] destination,
                                           String city, String time, int meetDriver, int bookType, String bookFrom
            , String promotionCode, String packageRateId, int pricingType, String corporateId, List<String> listService, int typeRate) {
        JSONObject json = new JSONObject();
        try {
            // The pickup time goes under pickupTime and the promotion under promoCode, unlike the
            // keys of the five-argument getJSONPromotionCode.
            json.put("bookFrom", bookFrom);
            json.put("city", city);
            json.put("meetDriver", meetDriver);
            json.put("bookType", bookType);
            json.put("pickupTime", time);
            json.put("zipCodeTo", zipCodeTo);
            json.put("zipCodeFrom", zipCodeFrom);
            json.put("fleetId", fleetId);
            json.put("userId", userId);
            json.put("vehicleTypeId", vehicleTypeId);
            // A NaN distance makes put throw here, so every key after it is missing from the
            // result.
            json.put("distance", distance);
            json.put("duration", duration);
            json.put("promoCode", promotionCode);
            json.put("packageRateId", packageRateId);
            json.put("pricingType", pricingType);
            json.put("corporateId", corporateId);
            json.put("typeRate", typeRate);
            JSONArray source = new JSONArray(toObjectList(pickup));
            json.put("pickup", source);
            // destination is optional and left out when null; pickup has no such check.
            if (destination != null) {
                JSONArray dest = new JSONArray(toObjectList(destination));
                json.put("destination", dest);
            }
            // listService becomes the services array in its own order.
            json.put("services", new JSONArray(listService));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Uses java.lang.reflect.Array so any array type works, boxing primitives: double[] {10.77,
     * 106.70} becomes a list of two Doubles that JSONArray accepts. A non-array argument throws
     * IllegalArgumentException.
     */
    private static ArrayList<Object> toObjectList(Object object) {
        int len = Array.getLength(object);
        ArrayList<Object> result = new ArrayList<Object>(len);

        for (int i = 0; i < len; i++)
            result.add(Array.get(object, i));

        return result;
    }

    /**
     * get JSON subscribe.
     *
     * @param driverId
     * @return JSONObject.
     */
    public static JSONObject getSubscribe(String driverId) {
        JSONObject json = new JSONObject();
        try {
            // The driver id is sent under userId, with channel fixed.
            json.put("userId", driverId);
            json.put("channel", "Driver");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * get JSON get token map.
     *
     * @param token
     * @return JSONObject.
     */
    public static JSONObject getTokenMap(String token) {
        JSONObject json = new JSONObject();
        try {
            // The token is sent under deviceToken.
            json.put("deviceToken", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
