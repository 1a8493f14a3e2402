/*
 * Lists fleets by name using a layout supplied by the caller, and puts a check icon at the right
 * of the fleet whose id equals the fleet id stored in SessionManager. The session is read on every
 * bind, so after the stored fleet changes, the list needs notifyDataSetChanged to move the icon.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

import java.util.List;

public class FleetAdapter extends ArrayAdapter<Fleet> {
    private final Context context;
    /**
     * This layout must contain a TextView with id spinnerTextCab, which getView looks up.
     */
    private int layoutResId;
    
    public FleetAdapter(@NonNull Context context, int resource, List<Fleet> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutResId = resource;

    }

    class FleetViewHolder {
        TextView nameView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FleetViewHolder holder;
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new FleetViewHolder();
            holder.nameView = convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);
        } else {
            holder = (FleetViewHolder) convertView.getTag();
        }

        Fleet item = getItem(position);
        assert item != null;
        holder.nameView.setText(item.getName());
        // Both branches set the drawables, so a recycled row never keeps the icon from another
        // fleet.
        if(SessionManager.getInstance(context).getFleetId().equals(item.getFleetId())) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }
}
