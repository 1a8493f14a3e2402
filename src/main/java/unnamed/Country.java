package unnamed;

import android.content.res.Resources;

import com.mivitra.xcar.R;

import java.util.Locale;

/**
 * A country of assets/countries.dat, whose lines read "dialing code;priority;ISO code;name"
 * (priority 0 marks the main country of a shared dialing code).
 */
public class Country {
    private int countryCode;
    private int priority;
    private String countryISO;
    private String name;
    private int num;

    /**
     * @param num the line's number in the file
     */
    public Country(String line, int num) {
        String[] parts = line.split(";", 4);
        countryCode = Integer.parseInt(parts[0]);
        priority = Integer.parseInt(parts[1]);
        countryISO = parts[2];
        name = parts[3];
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public int getNum() {
        return num;
    }

    public String getCountryISO() {
        return countryISO;
    }

    /**
     * The flag drawable flag_&lt;iso in lower case&gt;, or 0 when there is none.
     */
    public int getResId(Resources resources) {
        return resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable",
                R.class.getPackage().getName());
    }
}
