package unnamed;

import java.util.Locale;

public class TextUtil {

    /**
     * The text with its first letter upper-cased, e.g. "on the way" gives "On the way".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
