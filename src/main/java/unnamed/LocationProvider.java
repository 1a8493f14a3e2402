package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, and whether the device is in mainland China (where the
 * Chinese map provider is used).
 */
public class LocationProvider {
    private static LocationProvider instance;
    private final Context context;

    private LocationProvider(Context context) {
        this.context = context;
    }

    public static synchronized LocationProvider getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LocationProvider(appContext);
        }
        return instance;
    }

    /**
     * The newest of the providers' last known fixes, or null.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnowLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * From the last known fix when there is one (China's bounding box), else from the device's
     * country.
     */
    public boolean isInChina() {
        Location location = getLastKnowLocation();
        if (location == null) {
            return "CN".equals(DeviceUtils.getCountry(context));
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lat >= 18.1 && lat <= 53.6 && lng >= 73.5 && lng <= 134.8;
    }
}
