/*
 * Stores named text settings in a two-column SQLite table keyed by name, through one shared helper
 * per application context. Each public accessor maps to a private get, put or delete on one fixed
 * key. Because put replaces any existing row, each key holds at most one value. Reads of server,
 * server location and image URL fall back to string resources when no value exists, and the other
 * reads return null. Booleans are stored as "true" or "false" text, and the corporate info is
 * stored as Gson JSON.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.mivitra.xcar.R;

/**
 * The device's own settings (fleet, servers, tokens, phone), one row per key in SQLite. They are
 * kept when the session is reset.
 */
public class DeviceDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "settings";
    private static final String FLEET_ID = "fleetId";
    private static final String SERVER = "server";
    private static final String SERVER_LOCATION = "serverLocation";
    private static final String IMAGE_URL = "imageUrl";
    private static final String TOKEN_MAP = "tokenMap";
    private static final String PHONE = "phone";
    private static final String COUNTRY = "country";
    private static final String TESTING_DISPATCH = "testingDispatch";
    private static final String TESTING_MAP = "testingMap";
    private static final String UPDATE_REMINDED = "updateReminded";
    private static final String SHARE_LOCATION = "shareLocation";
    private static final String SOS_NUMBER = "sosNumber";
    private static final String BBL_INFO = "bblInfo";

    /**
     * Shared by all callers, and replaced when a caller's application context differs from the one
     * it holds.
     */
    private static DeviceDbHelper instance;
    private final Context context;

    private DeviceDbHelper(Context context) {
        super(context, "device.db", null, 1);
        this.context = context;
    }

    public static synchronized DeviceDbHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The helper is compared and built with the application context, never the caller's
        // context, so no activity is held by the shared instance.
        if (instance == null || instance.context != appContext) {
            instance = new DeviceDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is the primary key, so a second row with the same name is a conflict, which put
        // resolves by replacing the old row.
        db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, value TEXT)");
    }

    /**
     * Left empty; it runs only if the version passed to the constructor, now 1, is raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the value of the first matching row, or null when no row has that name;
     * try-with-resources closes the cursor on every path.
     */
    private String get(String name) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "name = ?",
                new String[]{name}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Falls back to the resource string both when the row is missing and when it holds a stored
     * null, since get returns null in both cases.
     */
    private String get(String name, int defaultRes) {
        String value = get(name);
        return value != null ? value : context.getString(defaultRes);
    }

    /**
     * With CONFLICT_REPLACE, a second put for the same name removes the old row, so only the
     * latest value remains. A null value is stored as SQL NULL and reads back as null.
     */
    private void put(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deleting a name that has no row affects nothing and raises no error.
     */
    private void delete(String name) {
        getWritableDatabase().delete(TABLE, "name = ?", new String[]{name});
    }

    public String getServer() {
        return get(SERVER, R.string.default_server);
    }

    public String getServerLocation() {
        return get(SERVER_LOCATION, R.string.default_server_location);
    }

    public String getImageUrl() {
        return get(IMAGE_URL, R.string.default_image_url);
    }

    public String getFleetId() {
        return get(FLEET_ID);
    }

    public void updateFleetID(String fleetId) {
        put(FLEET_ID, fleetId);
    }

    /**
     * The fleet code the passenger typed is the fleet id.
     */
    public void addFleetCode(String fleetCode) {
        // Writes the same key as updateFleetID, so whichever of the two runs last wins.
        put(FLEET_ID, fleetCode);
    }

    public String getTokenMap() {
        return get(TOKEN_MAP);
    }

    public void updateTokenMap(String token) {
        put(TOKEN_MAP, token);
    }

    public void deleteToken() {
        delete(TOKEN_MAP);
    }

    /**
     * @return the phone number and the JSON of its Country
     */
    public String[] getPhoneNumberAndCountry() {
        // Each element is null on its own when its key has no row.
        return new String[]{get(PHONE), get(COUNTRY)};
    }

    public void addPhoneNumberAndCountry(String phone, String countryJson) {
        put(PHONE, phone);
        put(COUNTRY, countryJson);
    }

    /**
     * @return the dispatch and map values of a testing environment
     */
    public String[] getTestingInfo() {
        return new String[]{get(TESTING_DISPATCH), get(TESTING_MAP)};
    }

    public void addTestingInfo(String dispatch, String map) {
        put(TESTING_DISPATCH, dispatch);
        put(TESTING_MAP, map);
    }

    public boolean isUpdateAppReminded() {
        // parseBoolean gives false for a missing row (null) and for any text other than "true" in
        // any letter case.
        return Boolean.parseBoolean(get(UPDATE_REMINDED));
    }

    public void updateAppReminded(boolean reminded) {
        put(UPDATE_REMINDED, String.valueOf(reminded));
    }

    public void updateShareLocation(boolean shareLocation) {
        put(SHARE_LOCATION, String.valueOf(shareLocation));
    }

    public String getSOSNumber() {
        return get(SOS_NUMBER);
    }

    public void updateSOSNumber(String number) {
        put(SOS_NUMBER, number);
    }

    /**
     * Never null: without a stored value it is an empty info, meaning no BBL company.
     */
    public DeviceSettings.CorporateInfo getBBLInfo() {
        String json = get(BBL_INFO);
        // With no row, "{}" parses to an object whose bblCorporate is false and whose two names
        // are null.
        return new Gson().fromJson(json != null ? json : "{}", DeviceSettings.CorporateInfo.class);
    }

    public void updateBBLInfo(DeviceSettings.CorporateInfo info) {
        put(BBL_INFO, new Gson().toJson(info));
    }
}
