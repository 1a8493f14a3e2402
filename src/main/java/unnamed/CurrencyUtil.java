package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/**
 * Money text per currency, and version comparison.
 */
public class CurrencyUtil {

    /**
     * The amount with the currency's symbol and its number of decimals, e.g. "$12.35" for USD
     * 12.345 and "¥1,235" for JPY 1234.5. An unknown code gives the amount with 2 decimals alone.
     */
    public static String roundNumber(String currencyISO, Number value) {
        Currency currency = null;
        try {
            currency = currencyISO == null ? null : Currency.getInstance(currencyISO.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            // not an ISO 4217 code
        }
        int digits = currency == null || currency.getDefaultFractionDigits() < 0 ? 2 : currency.getDefaultFractionDigits();
        String symbol = currency == null ? "" : currency.getSymbol(Locale.US);
        return symbol + String.format(Locale.US, "%,." + digits + "f", round(value.doubleValue(), digits));
    }

    /**
     * Rounds half up to the given number of decimals.
     */
    public static double round(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Whether the app's dotted version is older than the server's, comparing each part as a number
     * ("4.10" is newer than "4.9"); missing parts count as 0.
     */
    public static boolean isOlderVersion(String serverRev, String appVersion) {
        if (serverRev == null) {
            return false;
        }
        String[] server = serverRev.split("\\.");
        String[] app = appVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, app.length); i++) {
            long serverPart = versionPart(server, i);
            long appPart = versionPart(app, i);
            if (serverPart != appPart) {
                return appPart < serverPart;
            }
        }
        return false;
    }

    private static long versionPart(String[] parts, int index) {
        String digits = index < parts.length ? parts[index].trim().replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
