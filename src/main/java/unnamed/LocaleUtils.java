/*
 * Picks the app's display locale from a fixed list of supported languages and builds a sorted list
 * of country names. Both getSupportLocale variants compare only the language of the system default
 * locale with that list, returning the system default unchanged on a match and Locale.US
 * otherwise. The variant taking a context first maps English on a device whose country is "GR" to
 * en_GR. getCountries walks the ISO country codes, keeps those with a non-empty three-letter code,
 * two-letter code and US-English name, and sorts the names with a Collator.
 */
package unnamed;

import android.content.Context;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LocaleUtils {
    /**
     * Only the language of each entry is compared, so regions here do not restrict matches, e.g. a
     * system locale of es_MX matches es_ES, and es_MX is returned.
     */
    private static final Locale[] SUPPORTED_LOCALES = {
            Locale.US,
            new Locale("es", "ES"),
            new Locale("en", "GR"),
            new Locale("pt", "BR"),
            Locale.FRANCE,
            new Locale("in", "ID"),
            Locale.GERMANY,
            new Locale("vi", "VN"),
            new Locale("el", "GR"),
            new Locale("ar", ""),
            new Locale("ru", ""),
            new Locale("zh", "CN"),
            new Locale("zh", "TW"),
            new Locale("ka", ""),
            new Locale("ms", ""),
            new Locale("it", ""),
            new Locale("ur", ""),
            new Locale("th", "")
    };

    /**
     * Evaluated once when the class loads.
     */
    public static final boolean TAXI_GROUP = isTaxiGroupBuild();

    /**
     * Get the supported locales of the given OS locales
     *
     * @return Usable locale provided by this application
     */
    public static Locale getSupportLocale() {
        // Returns the system default on the first language match, e.g. fr_CA matches FRANCE and
        // fr_CA itself is returned, while ja_JP matches nothing and yields en_US.
        for (Locale locale : SUPPORTED_LOCALES) {
            if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                // The current OS locale is supported by this application
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }

    /**
     * Used by BaseActivity.applyLocale on every resume.
     */
    public static Locale getSupportLocale(Context context) {
        for (Locale locale : SUPPORTED_LOCALES) {
            // This check does not depend on the loop entry, so it decides on the first pass,
            // before any language is compared.
            if (Locale.getDefault().getLanguage().equals("en") && "GR".equals(DeviceUtils.getCountry(context))) {
                return new Locale("en", "GR");
            }
            if (locale.getLanguage().equals(Locale.getDefault().getLanguage())) {
                // The current OS locale is supported by this application
                return Locale.getDefault();
            }
        }
        return Locale.US;
    }

    private static boolean isTaxiGroupBuild() {
        return "alphafleet".equals("bravofleet")
                || "alphafleet".equals("charliefleet")
                || "alphafleet".equals("deltafleet")
                || "alphafleet".equals("echofleet")
                || "alphafleet".equals("foxtrotfleet");
    }

    /**
     * Get the list of country names in US English, sorted alphabetically
     *
     * @return A sorted country name list
     */
    public static List<String> getCountries() {
        List<String> displayCountries = new ArrayList<>();
        List<CountryInfo> countryInfoList = new ArrayList<>();
        String[] countries = Locale.getISOCountries();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            final String code = locale.getISO3Country();
            final String countryCode = locale.getCountry();
            final String name = locale.getDisplayCountry(Locale.US);

            // Countries with an empty three-letter code, two-letter code or English name are left
            // out.
            if (!"".equals(code) && !"".equals(countryCode) && !"".equals(name)) {
                countryInfoList.add(new CountryInfo(code, countryCode, name));
            }
        }

        // Sort the list
        Collections.sort(countryInfoList, new CountryNameComparator());

        // Generate the country name display list
        for (CountryInfo countryInfo : countryInfoList) {
            // Only the names are returned; the codes in CountryInfo are used just for sorting and
            // toString.
            displayCountries.add(countryInfo.displayName);
        }

        return displayCountries;
    }

    /**
     * A comparator to compare country name, alphabetically
     */
    static class CountryNameComparator implements Comparator<CountryInfo> {

        /**
         * A Collator for the default locale orders names by that locale's rules rather than by raw
         * char codes.
         */
        private Comparator collator = Collator.getInstance();

        @Override
        public int compare(CountryInfo countryInfo, CountryInfo other) {
            return collator.compare(countryInfo.displayName, other.displayName);
        }
    }

    /**
     * ISO country info
     */
    static class CountryInfo {
        private String iso3Code;
        private String country;
        private String displayName;

        CountryInfo(String iso3Code, String country, String displayName) {
            this.iso3Code = iso3Code;
            this.country = country;
            this.displayName = displayName;
        }

        /**
         * Gives e.g. "DEU - DE - Germany".
         */
        @Override
        public String toString() {
            return iso3Code + " - " + country + " - " + displayName;
        }
    }
}
