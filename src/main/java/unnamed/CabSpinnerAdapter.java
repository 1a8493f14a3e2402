/*
 * Shows plain strings in a spinner, inflating the same cab row layout for both the closed
 * selection and each drop-down entry. The adapter starts with no items, so callers fill it with
 * add or addAll. The context must be an Activity, because its layout inflater builds every row.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class CabSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * Cast to Activity on every inflation, so any other Context type throws ClassCastException on
     * the first bind.
     */
    private final Context context;

    public CabSpinnerAdapter(@NonNull Context context) {
        super(context, 0);
        this.context = context;
    }

    /**
     * Kept on the row's tag, so a recycled row reuses its label view instead of calling
     * findViewById again.
     */
    class CabViewHolder {
        TextView labelView;

        private CabViewHolder() {}
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CabViewHolder holder;
        if(convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            holder = new CabViewHolder();
            holder.labelView = convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (CabViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        holder.labelView.setText(item);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CabViewHolder holder;
        if(convertView == null) {
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            holder = new CabViewHolder();
            holder.labelView = convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (CabViewHolder) convertView.getTag();
        }

        String item = getItem(position);
        holder.labelView.setText(item);

        return convertView;
    }
}
