/*
 * Caps the code's length at the brand's CVV length through a LengthFilter. On each text change it
 * calls onFullTextChange(2) whenever the text is exactly that many digits.
 */
package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import unnamed.CardType;
import unnamed.OnFullTextListener;

/**
 * The card's security code, as long as the card brand wants (4 digits for Amex, else 3).
 */
public class CvvEditText extends AppCompatEditText implements TextWatcher {
    private OnFullTextListener fullTextListener;
    private CardType cardType = CardType.UNKNOWN;

    public CvvEditText(Context context) {
        this(context, null);
    }

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A number keyboard whose typed characters are hidden.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Run in the constructor so that a length limit exists before any typing.
        setCardType(CardType.UNKNOWN);
        addTextChangedListener(this);
    }

    public void setFullTextListener(OnFullTextListener fullTextListener) {
        this.fullTextListener = fullTextListener;
    }

    public void setCardType(CardType type) {
        cardType = type;
        // Replacing the array drops any filter set earlier, such as one from XML. The filter only
        // checks new input, so text longer than a shorter new length stays until it is edited, and
        // isValid returns false meanwhile.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(type.getCvvLength())});
    }

    public boolean isValid() {
        // An exact match: with a length of 3 the pattern is \d{3}, so both "12" and "1234" fail.
        return getText() != null && getText().toString().matches("\\d{" + cardType.getCvvLength() + "}");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This fires on every change that leaves the text valid, not only on the one that
        // completes it.
        if (isValid() && fullTextListener != null) {
            fullTextListener.onFullTextChange(2);
        }
    }
}
