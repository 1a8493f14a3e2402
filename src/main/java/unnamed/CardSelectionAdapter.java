/*
 * Lists the user's payment methods, drawing each row with an icon and label chosen from the card's
 * type string, its masked number, and a radio button that is checked only for the row at
 * selectedIndex. The selected row also reveals client id and charge code fields when its numeric
 * type is 1, 3 or 5, and text typed there is written straight onto that CreditCard object through
 * per-row watchers. setSelectedIndex moves the selection and redraws the list, and the no-argument
 * getItem returns the selected card.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.xcar.R;

import java.util.Locale;

/**
 * Credit card selection adapter
 */
public class CardSelectionAdapter extends ArrayAdapter<CreditCard> {
    private Context context;
    /**
     * Index of the selected row; it starts at 0, so the first card is selected until
     * setSelectedIndex is called, and it is not checked against the item count.
     */
    private int selectedIndex = 0;

    public CardSelectionAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CardHolder holder;
        View element = convertView;

        if (element == null) {
            holder = new CardHolder();

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            element = inflater.inflate(R.layout.card_selection_item, parent, false);

            holder.defaultRadio = element.findViewById(R.id.cbDefault);
            holder.cardHolderText = element.findViewById(R.id.tvCardHolder);
            holder.cardNumberText = element.findViewById(R.id.tvCardNumber);
            holder.cardImage = element.findViewById(R.id.imCardImage);
            holder.clientIdEdit = element.findViewById(R.id.edtClient);
            holder.chargeCodeEdit = element.findViewById(R.id.edtCharge);
            holder.clientContainer = element.findViewById(R.id.containClient);

            element.setTag(holder);
        } else {
            holder = (CardHolder) element.getTag();
        }

        CreditCard card = getItem(position);
        assert card != null;

        // Pick the icon by card type
        String cardType = card.getCardType().toLowerCase(Locale.US);
        int drawableId;

        // The type string is lowercased with Locale.US, so "MasterCard" and "MASTERCARD" both
        // match; "visa" and every unrecognised type fall through to the Visa icon.
        switch (cardType) {
            case "mastercard":
                drawableId = R.drawable.ic_mastercard;
                break;

            case "discover":
                drawableId = R.drawable.ic_discover;
                break;

            // Three spellings of the same network share one icon.
            case "american express":
            case "americanexpress":
            case "amex":
                drawableId = R.drawable.ic_amex;
                break;

            case "jcb":
                drawableId = R.drawable.ic_jcb;
                break;

            case "cash":
                drawableId = R.drawable.ic_cash;
                break;

            case "directbilling":
                drawableId = R.drawable.ic_direct;
                break;

            case "fleetcard":
                drawableId = R.drawable.ic_fleet_card;
                break;

            case "prepaid":
                drawableId = R.drawable.ic_pre_paid;
                break;

            case "visa":
            default:
                drawableId = R.drawable.ic_visa;
                break;
        }

        // Store the entered client id and charge code on the card. A reused row drops the watchers
        // of the card it showed before and shows this card's values.
        holder.clientIdEdit.removeTextChangedListener(holder.clientIdWatcher);
        holder.chargeCodeEdit.removeTextChangedListener(holder.chargeCodeWatcher);
        // These setText calls run after the old watchers are removed, so loading this card's
        // values does not write them onto the card the row showed before.
        holder.clientIdEdit.setText(card.getClientId());
        holder.chargeCodeEdit.setText(card.getChargeCode());
        // The new watcher is stored in the holder so the next bind of this row can remove it; it
        // captures this position's card.
        holder.clientIdEdit.addTextChangedListener(holder.clientIdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the card's client id with the whole current text.
                card.setClientId(s.toString());
            }
        });
        holder.chargeCodeEdit.addTextChangedListener(holder.chargeCodeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                card.setChargeCode(s.toString());
            }
        });
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Payment types that are not cards get a fixed label; other entries are labelled by
        // numeric type, 1 as corporate and 0 as personal, and any other type value leaves the
        // label as the row last had it.
        if (cardType.equals("cash")) {
            holder.cardHolderText.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            holder.cardHolderText.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")) {
            holder.cardHolderText.setText(R.string.fleet_card);
        } else if (cardType.equals("prepaid")) {
            holder.cardHolderText.setText(R.string.corp_pre_paid);
        } else if ( card.getType() == 1)
        {
            holder.cardHolderText.setText(R.string.corporate_card);
        } else if ( card.getType() == 0)
        {
            holder.cardHolderText.setText(R.string.personal_card);
        }

        holder.cardImage.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(card.getCardMask())) {
            String cardNumber = card.getCardMask();

            // Corporate cards show the holder name and the last four digits
            if (card.getType() == 1 && cardNumber.length() > 4) {
                cardNumber = String.format(Locale.US, "%s *%s", card.getCardHolder(),
                        cardNumber.substring(cardNumber.length() - 4, cardNumber.length()));
            }

            holder.cardNumberText.setVisibility(View.VISIBLE);
            holder.cardNumberText.setText(cardNumber);
        } else {
            holder.cardNumberText.setVisibility(View.GONE);
        }

        // Only the selected row can show the client fields, and only for types 1, 3 and 5; every
        // other row hides them, which also resets the state left on a recycled view.
        if (selectedIndex == position) { // the selected card
            int type = card.getType();

            if (type == 1 || type == 3 || type == 5) {
                holder.clientContainer.setVisibility(View.VISIBLE);
            } else {
                holder.clientContainer.setVisibility(View.GONE);
            }

            holder.defaultRadio.setChecked(true);
        } else {
            holder.clientContainer.setVisibility(View.GONE);
            holder.defaultRadio.setChecked(false);
        }

        return element;
    }

    final class CardHolder {
        RadioButton defaultRadio;
        TextView cardHolderText, cardNumberText;
        ImageView cardImage;
        EditText clientIdEdit, chargeCodeEdit;
        TextWatcher clientIdWatcher, chargeCodeWatcher;
        View clientContainer;
    }


    /**
     * Returns the card at selectedIndex, or null when the list is empty or the index is out of
     * range, since any error from the lookup is caught.
     */
    public CreditCard getItem() {
        try {
            return super.getItem(selectedIndex);
        }catch (Throwable ex){
            return null;
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws all rows so the checked radio and the client fields move to the new selection.
        notifyDataSetChanged();
    }

}
