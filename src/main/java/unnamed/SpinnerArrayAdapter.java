/*
 * Spinner adapter over a fixed string array that customizes only the drop-down rows. The closed
 * spinner view comes from ArrayAdapter's own getView, using the same resource. Drop-down rows are
 * inflated from that resource, must contain a TextView with id spinnerTextCab, and are recycled
 * through a view holder.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class SpinnerArrayAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private Activity activity;
    private String[] items;
    private int layoutResId;
    public SpinnerArrayAdapter(Activity activity, int textViewResourceId,
                               String[] objects) {
        super(activity, textViewResourceId, objects);
        this.activity = activity;
        this.items = objects;
        this.layoutResId = textViewResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView,@NonNull ViewGroup parent) {
        SpinnerViewHolder holder = null;

        if(convertView == null) {
            holder = new SpinnerViewHolder();
            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.labelView = convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (SpinnerViewHolder) convertView.getTag();
        }

        // Indexes the array passed to the constructor directly, rather than calling getItem.
        String item = items[position];
        holder.labelView.setText(item);

        return convertView;
    }

    public class SpinnerViewHolder
    {
        TextView labelView;
    }
}
