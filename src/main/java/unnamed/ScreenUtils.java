package unnamed;

import android.content.Context;

public class ScreenUtils {

    /**
     * Side padding that puts the first and last of count equal slots across the screen width at
     * their centres, e.g. 180 px for 3 vehicles on a 1080 px screen; 0 for fewer than two.
     */
    public static int paddingRadio(Context context, int count) {
        if (count < 2) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels / (2 * count);
    }
}
