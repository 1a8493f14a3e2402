package unnamed;

import com.mivitra.xcar.R;

/**
 * The message of an add-card return code that the card screen does not handle itself.
 */
public class CardErrors {

    public static int getErrorAddCard(int returnCode) {
        switch (returnCode) {
            case 415:
                return R.string.error_415;
            case 436:
                return R.string.card_error_436;
            case 448:
                return R.string.card_error_448;
            case 452:
                return R.string.card_error_452;
            case 555:
                return R.string.card_error_555;
            default:
                return R.string.error_process;
        }
    }
}
