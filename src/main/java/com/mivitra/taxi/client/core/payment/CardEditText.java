package com.mivitra.taxi.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

import com.mivitra.xcar.R;

import unnamed.CardType;
import unnamed.OnFullTextListener;

/**
 * The card number field: keeps the number in groups of four, tells its brand as it is typed and
 * reports itself full once the number is valid for its brand.
 */
public class CardEditText extends AppCompatEditText implements TextWatcher {
    /** The brand's logo shown at the end of the field, by CardType ordinal. */
    private static final int[] LOGOS = {R.drawable.ic_visa, R.drawable.ic_master, R.drawable.ic_amex, R.drawable.ic_diners,
            R.drawable.ic_jcb, R.drawable.ic_discover, R.drawable.ic_union, 0};

    public interface OnCardTypeListener {
        void onCardTypeChanged(CardType type);
    }

    private OnFullTextListener fullTextListener;
    private OnCardTypeListener cardTypeListener;
    private CardType cardType = CardType.UNKNOWN;

    public CardEditText(Context context) {
        this(context, null);
    }

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A key listener is also the field's input filter: this one lets in the group spaces (and
        // a saved card's mask), which the number keys' own listener would take out again.
        setKeyListener(DigitsKeyListener.getInstance("0123456789 X"));
        setRawInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(this);
    }

    /**
     * The gateway does not change how the number is read.
     */
    public void setFullTextListener(OnFullTextListener fullTextListener, OnCardTypeListener cardTypeListener, String gateway) {
        this.fullTextListener = fullTextListener;
        this.cardTypeListener = cardTypeListener;
    }

    /**
     * The number without spaces.
     */
    public String getCardNumber() {
        return getText() == null ? "" : getText().toString().replace(" ", "");
    }

    public CardType getCardType() {
        return cardType;
    }

    /**
     * Sets a brand the number alone does not show (the server's UnionPay check).
     */
    public void updateCardType(CardType type) {
        if (type != cardType) {
            cardType = type;
            setCompoundDrawablesWithIntrinsicBounds(0, 0, LOGOS[type.ordinal()], 0);
            if (cardTypeListener != null) {
                cardTypeListener.onCardTypeChanged(type);
            }
        }
    }

    public boolean isValid() {
        return cardType.isValid(getCardNumber());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String number = s.toString().replace(" ", "");
        updateCardType(CardType.forNumber(number));
        if (number.length() > cardType.getMaxLength()) {
            number = number.substring(0, cardType.getMaxLength());
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(number.charAt(i));
        }
        if (!grouped.toString().equals(s.toString())) {
            s.replace(0, s.length(), grouped);
            return;
        }
        if (isValid() && fullTextListener != null) {
            fullTextListener.onFullTextChange(0);
        }
    }
}
