/*
 * Shows autocomplete suggestions by their description text, reusing the search location row layout
 * and its name view. The adapter starts empty and recycles rows through a view holder. The context
 * must be an Activity, whose inflater builds the rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class PlaceAdapter extends ArrayAdapter<AutocompleteItem> {
    private Context context;

    class PlaceViewHolder {
        TextView descriptionView;

        private PlaceViewHolder() {}
    }

    public PlaceAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        PlaceViewHolder holder = null;
        if(convertView == null) {
            holder = new PlaceViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.search_location_item, parent, false);
            holder.descriptionView = convertView.findViewById(R.id.tvNameLocation);

            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }

        AutocompleteItem item = getItem(position);
        // With assertions disabled, a null item gets past this check and getDescription throws a
        // NullPointerException instead.
        assert item != null;
        holder.descriptionView.setText(item.getDescription());

        return convertView;
    }
}
