/*
 * Shows each Location2's address in a search_location_item row and reuses recycled rows through a
 * ViewHolder tag. Items live in the base ArrayAdapter storage; the constructor passes resource 0
 * because getView inflates its own layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class SearchLocationAdapter extends ArrayAdapter<Location2> {
    private Context context;

    public SearchLocationAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The context must be an Activity or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.search_location_item, parent, false);
            viewHolder.nameView = view.findViewById(R.id.tvNameLocation);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        Location2 item = getItem(position);
        // assert only runs when assertions are enabled; otherwise a null item fails at getAddress
        // with a NullPointerException.
        assert item != null;
        viewHolder.nameView.setText(item.getAddress());
        return view;
    }

    class ViewHolder {
        TextView nameView;
    }
}
