/*
 * Holds its strings in its own list rather than in ArrayAdapter's storage, and overrides addAll,
 * getItem, getCount and clear to use that list, so the superclass list stays empty and inherited
 * methods such as add or remove do not change what is shown. Both the spinner's closed view and
 * its drop-down rows inflate the layout given to the constructor and put the string into its
 * spinnerTextCab TextView.
 */
package unnamed;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Spinner adapter backed by its own list of strings, shown with the given item layout
 * both in the selector and in the drop down section
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
    private Activity activity;
    private ArrayList<String> items;
    private int layoutResId;

    public StringSpinnerAdapter(Activity activity, int textViewResourceId) {
        super(activity, textViewResourceId);
        this.activity = activity;
        items = new ArrayList<>();
        // The same id is passed to the superclass and inflated as the row layout for both views.
        layoutResId = textViewResourceId;
    }

    @Override
    public void addAll(@NonNull Collection<? extends String> collection) {
        // Appends without calling notifyDataSetChanged, unlike clear below.
        items.addAll(collection);
    }

    @Nullable
    @Override
    public String getItem(int position) {
        // Positions outside the list throw IndexOutOfBoundsException from the list rather than
        // returning null.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        SpinnerItemHolder holder;
        View rowView = convertView;

        if (rowView == null){
            holder = new SpinnerItemHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
            holder.textView = rowView.findViewById(R.id.spinnerTextCab);
            rowView.setTag(holder);
        }else{
            // Reuses the holder stored in the recycled row's tag.
            holder = (SpinnerItemHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position));
        return rowView;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        SpinnerItemHolder holder;
        View rowView = convertView;

        if (rowView == null){
            holder = new SpinnerItemHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(layoutResId, parent, false);
            holder.textView = rowView.findViewById(R.id.spinnerTextCab);
            rowView.setTag(holder);
        }else{
            holder = (SpinnerItemHolder) convertView.getTag();
        }

        holder.textView.setText(items.get(position));
        return rowView;
    }

    public class SpinnerItemHolder {
        TextView textView;
    }

    @Override
    public void clear() {
        items.clear();
        // Notifies observers so an attached spinner redraws with no items.
        notifyDataSetChanged();
    }
}
