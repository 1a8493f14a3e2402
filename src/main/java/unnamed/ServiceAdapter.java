/*
 * Lists extra services with name and fee, and marks compulsory ones with a leading asterisk. Fees
 * are formatted with the currency code given through setCurrencyISO, which is read at bind time.
 * That code should therefore be set before the list draws, or the rows rebound after it changes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class ServiceAdapter extends ArrayAdapter<ServiceItem> {
    private Context context;
    /**
     * Stays null until setCurrencyISO is called; getView passes it to CurrencyUtil as it is.
     */
    private String currencyISO;

    final class ServiceViewHolder {
        Switch serviceSwitch;
        TextView nameView;
        TextView priceView;

        private ServiceViewHolder() {}
    }

    public ServiceAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ServiceViewHolder holder;
        if(convertView == null) {
            holder = new ServiceViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_service, parent, false);
            holder.serviceSwitch = convertView.findViewById(R.id.cbService);
            // Hidden once when the row is inflated; no later bind makes it visible again.
            holder.serviceSwitch.setVisibility(View.GONE);
            holder.nameView = convertView.findViewById(R.id.tvName);
            holder.priceView = convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }

        ServiceItem item = getItem(position);
        // A null item leaves the recycled row's previous text in place.
        if(item != null) {
            holder.nameView.setText(item.getName());
            holder.priceView.setText(CurrencyUtil.roundNumber(currencyISO, item.getFee()));
            // The name is written first and then replaced for "Compulsory" items, so a recycled
            // row never keeps an asterisk from another item. A null type throws here.
            if(item.getType().equals("Compulsory")){
                holder.nameView.setText(("*" + item.getName()));
            }
        }
        return convertView;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }
}
