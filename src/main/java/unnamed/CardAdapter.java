/*
 * Lists the user's payment methods, choosing each row's logo, label and clickability from the card
 * type and the card's kind, and marks one of them as default with a radio button. Tapping a radio
 * runs setDefaultCard, which flips the default flag across every item and saves the chosen card's
 * token through SessionManager. It then posts that card on the Otto bus with action 3 and rebinds
 * all rows. Rows are recycled through a view holder, so every bind resets clickability, number
 * visibility and the radio state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.xcar.R;
import com.squareup.otto.Bus;

import java.util.Locale;

public class CardAdapter extends ArrayAdapter<CreditCard> {
    private Context context;
    /**
     * Receives the card chosen as the new default; this post is the only way the adapter reports
     * that choice outward.
     */
    private Bus bus;

    public CardAdapter(Context context, Bus bus) {
        super(context, 0);
        this.bus = bus;
        this.context = context;
    }

    final class CardViewHolder {
        TextView holderView;
        TextView numberView;
        ImageView logoView;
        RadioButton defaultRadio;

        private CardViewHolder() {}
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CardViewHolder holder;
        if(convertView == null) {
            holder = new CardViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.card_item, parent, false);
            holder.defaultRadio = convertView.findViewById(R.id.cbDefault);
            holder.holderView = convertView.findViewById(R.id.tvCardHolder);
            holder.numberView = convertView.findViewById(R.id.tvCardNumber);
            holder.logoView = convertView.findViewById(R.id.imCardImage);
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        CreditCard item = getItem(position);
        assert item != null;
        String cardType = item.getCardType();
        // Lower-cased with the US locale so matching the literals below does not depend on the
        // device language; a null type would throw here.
        cardType = cardType.toLowerCase(Locale.US);

        // Reset first, because the view may be recycled from a row that an earlier bind made
        // clickable.
        convertView.setClickable(false);
        // A type that matches no case below keeps the Visa logo, e.g. "maestro" still shows
        // ic_visa.
        int logo = R.drawable.ic_visa;
        switch (cardType) {
            case "visa":
                logo = R.drawable.ic_visa;
                break;
            case "mastercard":
                logo = R.drawable.ic_master;
                break;
            case "amex":
            case "americanexpress":
            case "american express":
                logo = R.drawable.ic_amex;
                break;
            case "jcb":
                logo = R.drawable.ic_jcb;
                break;
            case "diners club":
                logo = R.drawable.ic_diners;
                break;
            case "discover":
                logo = R.drawable.ic_discover;
                break;
            case "directbilling":
                logo = R.drawable.ic_direct;
                convertView.setClickable(true);
                break;
            case "fleetcard":
                logo = R.drawable.ic_fleet_card;
                convertView.setClickable(true);
                break;
            case "cash":
                logo = R.drawable.ic_cash;
                convertView.setClickable(true);
                break;
            case "unionpay":
                logo = R.drawable.ic_union;
                break;
            case "prepaid":
                logo = R.drawable.ic_pre_paid;
                convertView.setClickable(true);
                break;
        }

        Drawable image = ContextCompat.getDrawable(context, logo);
        // Maps the non-card kinds to 0..4 for the label switch below. Real card brands stay at -1
        // and fall to the default branch, which labels the row by item type instead.
        int cardTypePayment = -1;
        switch (cardType) {
            case "directbilling":
                cardTypePayment = 1;
                break;
            case "fleetcard":
                cardTypePayment = 2;
                break;
            case "cash":
                cardTypePayment = 0;
                break;
            case "prepaid":
                cardTypePayment = 3;
                break;
            case "unionpay":
                cardTypePayment = 4;
                break;
        }

        switch (cardTypePayment) {
            case 0:
                holder.holderView.setText(R.string.cash);
                break;
            case 1:
                holder.holderView.setText(R.string.direct_billing);
                break;
            case 2:
                holder.holderView.setText(R.string.fleet_card);
                break;
            case 3:
                holder.holderView.setText(R.string.corp_pre_paid);
                break;
            case 4:
                holder.holderView.setText(R.string.unionPay);
                break;
            // Type 0 is labelled as a personal card; type 1 is labelled as a corporate card and
            // also makes the row clickable.
            default:{
                switch (item.getType()) {
                    case 0:
                        holder.holderView.setText(R.string.personal_card);
                        break;
                    case 1:
                        holder.holderView.setText(R.string.corporate_card);
                        convertView.setClickable(true);
                        break;
                }
                break;
            }
        }
        holder.logoView.setImageDrawable(image);
        if(!TextUtils.isEmpty(item.getCardMask())) {
            String cardMask = item.getCardMask();
            // Corporate cards with a mask longer than four characters show the holder name and the
            // mask's last four characters. For example, a mask ending in 1234 becomes the holder
            // name followed by " *1234". Other masks are shown as given.
            if (item.getType() == 1 && cardMask.length() > 4) {
                cardMask = String.format(Locale.US, "%s *%s", item.getCardHolder(), cardMask.substring(cardMask.length() - 4, cardMask.length()));
            }
            holder.numberView.setVisibility(View.VISIBLE);
            holder.numberView.setText(cardMask);
        } else {
            // An empty or null mask hides the number line entirely.
            holder.numberView.setVisibility(View.GONE);
        }

        if(item.isDefault()) {
            holder.defaultRadio.setChecked(true);
        } else {
            holder.defaultRadio.setChecked(false);
        }

        // The listener is replaced on every bind so recycled rows act on their current item.
        holder.defaultRadio.setOnClickListener(view -> setDefaultCard(position, view));

        return convertView;

    }

    /**
     * Runs when a row's radio is tapped; position is the index that was captured when that row was
     * last bound.
     */
    private void setDefaultCard(int position, View view) {
        int count = this.getCount();
        for(int index = 0; index < count; index++) {
            CreditCard item = getItem(index);
            assert item != null;
            if(index == position) {
                item.setDefault(true);
                // Cross-zone cards are saved as the session's default card by their cross token,
                // others by their local token.
                if(!item.isCrossZone()) {
                    SessionManager.getInstance(context).updateCreditCardDefault(item.getLocalToken());
                }else {
                    SessionManager.getInstance(context).updateCreditCardDefaultCross(item.getCrossToken());
                }
                // Set before posting, so bus subscribers receive the card already carrying action
                // 3; the same object stays in the adapter.
                item.setAction(3);
                bus.post(item);
            } else {
                item.setDefault(false);
            }
        }
        // Every row rebinds so all radio buttons reflect the new single default.
        this.notifyDataSetChanged();
    }
}
