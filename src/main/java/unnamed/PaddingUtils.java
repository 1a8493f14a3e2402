/*
 * Picks a pixel padding from dimension resources by count: fewer than two gives pad_120, exactly
 * two gives pad_80, three or more gives pad_35. Counts 0 and 1 both get pad_120, and a negative
 * count does too.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.mivitra.xcar.R;

public class PaddingUtils {
    public static int paddingRadio(Context context, int count){
        int pad = 0;
        Resources res = context.getResources();
        if(count < 2){
            pad = res.getDimensionPixelSize(R.dimen.pad_120);
        }else if(count == 2){
            pad = res.getDimensionPixelSize(R.dimen.pad_80);
        }else{
            pad = res.getDimensionPixelSize(R.dimen.pad_35);
        }
        return pad;
    }
}
