package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Locale;

import unnamed.OnFullTextListener;

/**
 * The card's expiry as MM/YY; valid when the month exists and has not ended yet.
 */
public class MonthYearEditText extends AppCompatEditText implements TextWatcher {
    private OnFullTextListener fullTextListener;

    public MonthYearEditText(Context context) {
        this(context, null);
    }

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A key listener is also the field's input filter: this one lets in the slash, which the
        // number keys' own listener would take out again.
        setKeyListener(DigitsKeyListener.getInstance("0123456789/"));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    public void setFullTextListener(OnFullTextListener fullTextListener) {
        this.fullTextListener = fullTextListener;
    }

    private String getDigits() {
        return getText() == null ? "" : getText().toString().replaceAll("\\D", "");
    }

    /**
     * @return the month and the four-digit year, or null before four digits are typed
     */
    public int[] getExpDate() {
        String digits = getDigits();
        if (digits.length() != 4) {
            return null;
        }
        return new int[]{Integer.parseInt(digits.substring(0, 2)), 2000 + Integer.parseInt(digits.substring(2))};
    }

    /**
     * The expiry as MM/YYYY, or "" before it is complete.
     */
    public String getExpDateYear() {
        int[] date = getExpDate();
        return date == null ? "" : String.format(Locale.US, "%02d/%d", date[0], date[1]);
    }

    public boolean isValid() {
        int[] date = getExpDate();
        if (date == null || date[0] < 1 || date[0] > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        return date[1] * 12 + date[0] >= thisMonth;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() == 6) {
            // a saved card's MM/YYYY
            digits = digits.substring(0, 2) + digits.substring(4);
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            s.replace(0, s.length(), formatted);
            return;
        }
        if (digits.length() == 4 && fullTextListener != null) {
            fullTextListener.onFullTextChange(1);
        }
    }
}
