package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

/**
 * Adapter for a spinner of priced options. Both the closed view and the drop-down rows use the
 * same layout and labelling, so a change to one method usually has to be made in the other too.
 */
public class PriceSpinnerAdapter extends ArrayAdapter<PriceItem> {
    private Activity activity;
    private String currency;

    public PriceSpinnerAdapter(Activity activity, String currency) {
        // Passing 0 as the resource is fine because both view methods inflate their own layout and
        // never use the default one.
        super(activity, 0);
        this.activity = activity;
        this.currency = currency;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        PriceItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_spinner_on_cub, parent, false);
            viewHolder.label = convertView.findViewById(R.id.spinnerTextCab);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        assert item != null;
        double price = item.getValue();
        // Items with a price of zero or less show only their name; a positive price is appended in
        // brackets, rounded for the adapter's currency.
        if(price > 0) {
            viewHolder.label.setText(String.format("%s - (%s)", item.getName(), CurrencyUtil.roundNumber(currency,price)));
        } else {
            viewHolder.label.setText(item.getName());
        }
        // The first position with a positive price overwrites the label set above and adds the
        // best-price text, so the list is expected to be ordered with the best option first.
        if (position == 0 && (price > 0)) {
            viewHolder.label.setText(String.format("%s - (%s %s)", item.getName(), activity.getString(R.string.best_price), CurrencyUtil.roundNumber(currency,price)));
        }
        // Return the completed view to render on screen
        return convertView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        PriceItem item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.item_spinner_on_cub, parent, false);
            viewHolder.label = convertView.findViewById(R.id.spinnerTextCab);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        assert item != null;
        double price = item.getValue();
        if(price > 0) {
            viewHolder.label.setText(String.format("%s - (%s)", item.getName(), CurrencyUtil.roundNumber(currency,price)));
        } else {
            viewHolder.label.setText(item.getName());
        }
        // Same rule as the drop-down: only position 0 with a positive price gets the best-price
        // label, overriding the plain label just set.
        if (position == 0 && (price > 0)) {
            viewHolder.label.setText(String.format("%s - (%s %s)", item.getName(), activity.getString(R.string.best_price), CurrencyUtil.roundNumber(currency,price)));
        }
        // Return the completed view to render on screen
        return convertView;
    }

    public class ViewHolder {
        TextView label;
    }
}
