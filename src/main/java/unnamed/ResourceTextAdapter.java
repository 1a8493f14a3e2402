/*
 * Shows each fleet's name in the item layout passed to the constructor, which has to contain a
 * TextView with id spinnerTextCab. Only getView is overridden, so drop-down rows use
 * ArrayAdapter's own binding with the same layout, which displays each Fleet's toString().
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

/**
 * Shows the names of the given fleets in the given item layout
 */
public class ResourceTextAdapter extends ArrayAdapter<Fleet> {
    private final Context context;
    /**
     * Layout inflated for every new row; it is also the layout given to the superclass.
     */
    private int resourceId;

    public ResourceTextAdapter(@NonNull Context context, int resource, List<Fleet> items) {
        super(context, resource, items);
        this.context = context;
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ResourceItemHolder holder;
        View item = convertView;

        if (item == null){
            holder = new ResourceTextAdapter.ResourceItemHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            item = inflater.inflate(resourceId, parent, false);
            holder.label = item.findViewById(R.id.spinnerTextCab);
            item.setTag(holder);
        }else{
            // A recycled row already carries its holder in its tag.
            holder = (ResourceTextAdapter.ResourceItemHolder) convertView.getTag();
        }

        Fleet fleet = getItem(position);
        assert fleet != null;
        holder.label.setText(fleet.getName());

        return item;
    }

    class ResourceItemHolder {
        TextView label;
    }
}
