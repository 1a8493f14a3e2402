/*
 * Shows each additional service as a row with its name, its price in the chosen currency and an
 * on/off switch. Switch changes are kept per list position in a sparse map and are only copied
 * onto the service items when getListService or getSumFee runs, so the items keep their original
 * isActive values until one of those is called. Prices and sums use the currency code last given
 * to setCurrencyISO, which is null until then.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists additional services with a switch to turn each one on or off
 */
public class AddServiceAdapter extends ArrayAdapter<AddService> {
    private Context context;
    /**
     * Switch state chosen by the user, keyed by list position; a missing key means the row was
     * never toggled, so the item's own isActive value applies.
     */
    private SparseArray<Boolean> activeStates;
    private String currencyISO;

    public AddServiceAdapter(Context context) {
        super(context, 0);
        this.context = context;
        activeStates = new SparseArray<>();
    }

    public List<AddService> getListService() {
        List<AddService> services = new ArrayList<>();
        int size = getCount();
        for (int i = 0; i < size; i++) {
            AddService service = getItem(i);
            if (service != null) {
                Boolean active = activeStates.get(i);
                if (active != null) { // the user clicked it
                    // Writes the user's choice onto the item, so the returned list carries the
                    // switch states and later calls see them too.
                    service.setActive(active);
                }
                services.add(service);
            }
        }

        return services;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ServiceHolder holder;
        View element = convertView;

        if (element == null) {
            holder = new ServiceHolder();
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            element = layoutInflater.inflate(R.layout.item_service, parent, false);

            holder.selectSwitch = element.findViewById(R.id.cbService);
            holder.nameText = element.findViewById(R.id.tvName);
            holder.priceText = element.findViewById(R.id.tvPrice);

            element.setTag(holder);
        } else {
            holder = (ServiceHolder) element.getTag();
        }

        AddService service = getItem(position);

        if (service != null) {
            holder.nameText.setText(service.getServiceName());
            holder.priceText.setText(CurrencyUtil.roundNumber(currencyISO, service.filterModelByCurrencyISO(currencyISO).getValue()));
            // The switch cannot be toggled for services whose type is exactly "Compulsory"; the
            // comparison is case-sensitive.
            holder.selectSwitch.setClickable(!"Compulsory".equals(service.getServiceType()));
            // The listener is cleared before setChecked so that binding a recycled row does not
            // fire the listener of the position it showed before and record a state the user never
            // chose.
            holder.selectSwitch.setOnCheckedChangeListener(null);
            // Uses the stored user choice for this position, or the item's isActive when the
            // position has none.
            holder.selectSwitch.setChecked(activeStates.get(position, service.isActive()));
            holder.selectSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    setItemActive(position, buttonView, isChecked));
        }

        return element;
    }

    final class ServiceHolder {
        TextView nameText, priceText;
        Switch selectSwitch;
    }

    private void setItemActive(int position, CompoundButton buttonView, boolean isChecked) {
        // States are keyed by position, so they follow the row index rather than the service
        // object.
        activeStates.put(position, isChecked);
    }

    /**
     * Sums the fees of the active services in the current currency
     */
    public double getSumFee() {
        double optionFee = 0.0;
        int size = getCount();

        for (int i = 0; i < size; i++) {
            AddService option = getItem(i);
            Boolean active = activeStates.get(i);
            assert option != null;

            if (active != null) { // the user clicked it
                option.setActive(active);
            }
            // Only active services are added; for example two active services at 5.0 and 2.5 plus
            // an inactive one at 3.0 give 7.5.
            if (option.isActive()) {
                optionFee += option.filterModelByCurrencyISO(currencyISO).getValue();
            }
        }

        return optionFee;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

}
