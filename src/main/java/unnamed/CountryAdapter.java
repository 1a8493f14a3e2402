/*
 * Shows countries with name, country code text and flag, using the same country_item layout and
 * the same binding for the spinner's closed view and for its drop-down rows. Each row keeps a
 * holder in its tag so recycled views skip the view lookups, and the flag resource id is resolved
 * by the country from the Resources fetched once in the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.xcar.R;

/**
 * Country list adapter
 */
public class CountryAdapter extends ArrayAdapter<Country> {

    /**
     * Taken from the constructor's context once and reused for every row.
     */
    private Resources resources;
    private LayoutInflater inflater;

    public CountryAdapter(Context context) {
        super(context, 0);
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        CountryHolder holder;
        View rowView = convertView;
        if (rowView == null){
            rowView = inflater.inflate(R.layout.country_item, parent, false);

            holder = new CountryHolder();
            holder.flagView = rowView.findViewById(R.id.image);
            holder.nameView = rowView.findViewById(R.id.country_name);
            holder.codeView = rowView.findViewById(R.id.country_code);

            rowView.setTag(holder);
        }else{
            holder = (CountryHolder) rowView.getTag();
        }

        Country country = getItem(position);
        // A null item leaves a recycled row showing whatever country it held before.
        if (country != null) {
            holder.nameView.setText(country.getName());
            holder.codeView.setText(country.getCountryCodeStr());
            // The flag goes in as the background of the image view, using the id the country looks
            // up in resources.
            holder.flagView.setBackgroundResource(country.getResId(resources));
        }
        return rowView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        CountryHolder holder;
        View rowView = convertView;
        if (rowView == null){
            rowView = inflater.inflate(R.layout.country_item, parent, false);

            holder = new CountryHolder();
            holder.nameView = rowView.findViewById(R.id.country_name);
            holder.codeView = rowView.findViewById(R.id.country_code);
            holder.flagView = rowView.findViewById(R.id.image);

            rowView.setTag(holder);
        }else{
            holder = (CountryHolder) rowView.getTag();
        }

        Country country = getItem(position);
        if (country != null) {
            holder.nameView.setText(country.getName());
            holder.codeView.setText(country.getCountryCodeStr());
            holder.flagView.setBackgroundResource(country.getResId(resources));
        }

        return rowView;
    }

    class CountryHolder {
        TextView nameView, codeView;
        ImageView flagView;
    }
}
