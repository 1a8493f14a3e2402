/*
 * Shows each search result as a single line holding the address of the location nested inside it,
 * reusing rows through a view holder. The context must be an Activity, whose inflater builds the
 * rows. The adapter starts empty until items are added.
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

public class LocationAdapter extends ArrayAdapter<SearchLocation> {
    private Context context;

    class LocationViewHolder {
        TextView nameView;

        private LocationViewHolder() {}
    }

    public LocationAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        LocationViewHolder holder = null;
        if(convertView == null) {
            holder = new LocationViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.search_location_item, parent, false);
            holder.nameView = convertView.findViewById(R.id.tvNameLocation);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }

        SearchLocation item = getItem(position);
        assert item != null;
        // Only the nested location's address reaches the row; no other field of the search result
        // is displayed.
        Location2 location = item.getLocation();
        holder.nameView.setText(location.getAddress());

        return convertView;
    }
}
