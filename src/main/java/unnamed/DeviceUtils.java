/*
 * Static helpers that answer device questions from Android system services and the application
 * object. They keep no state, so each call queries the system again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mivitra.taxi.client.core.app.PsgApplication;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Whether one of the app's activities is in front.
     */
    public static boolean isAppVisible(Context context) {
        // Throws ClassCastException if the application is not a PsgApplication; visibility is read
        // as a non-null getContext() value.
        return ((PsgApplication) context.getApplicationContext()).getContext() != null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so a service with the same simple name in
            // another package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The ISO country code (upper case) of the SIM, else of the network, else of the locale.
     */
    public static String getCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        // telephony is checked again because the first null check only guarded the SIM read.
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US avoids locale-specific case mapping, such as Turkish turning "i" into a dotted
        // capital. If SIM, network and locale all give no country, the result is the empty string.
        return country.toUpperCase(Locale.US);
    }
}
