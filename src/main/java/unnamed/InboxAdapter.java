/*
 * Backs a list of inbox messages. getView shows each message's subject and formatted creation
 * time. Unread messages get a bold subject and a visible read icon. Rows come from items, which
 * starts as a copy of the constructor list and is replaced whenever a filter publishes results.
 * InboxFilter matches a case-insensitive substring of the subject against allItems: it computes on
 * the filter's worker thread and publishes on the main thread. Each mutator changes both lists
 * under lock, then calls notifyDataSetChanged after releasing it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps its own item list instead of the ArrayAdapter storage. For this reason, getItem, getCount,
 * getPosition and the mutators are all overridden. allItems is a snapshot of the unfiltered list
 * taken on the first filter pass; the mutators change it along with the shown list.
 */
public class InboxAdapter extends ArrayAdapter<InboxMessage> {
    /**
     * Monitor held while the mutators change the lists and while the filter copies them.
     */
    private final Object lock = new Object();
    /**
     * Layout resource from the constructor, inflated for each new row.
     */
    private int itemLayoutRes;
    /**
     * Used to reach an Activity's LayoutInflater and to format dates; it must be an Activity or
     * the cast in getView throws ClassCastException.
     */
    private Context context;
    /**
     * While null, the mutators change only items; after the first filter pass every later filter
     * reads from it.
     */
    private ArrayList<InboxMessage> allItems;
    /**
     * The rows currently shown; after a filter pass this is the result list built by
     * performFiltering.
     */
    private List<InboxMessage> items;

    public InboxAdapter(Context context, int resource, List<InboxMessage> messages) {
        // Only the resource goes to the superclass, so the base ArrayAdapter storage stays empty
        // and rows come from items through the overridden accessors.
        super(context, resource);
        this.itemLayoutRes = resource;
        this.context = context;
        // Copied, so later changes to the caller's list do not reach the adapter.
        this.items = new ArrayList<>(messages);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // No recycled row: inflate one and cache its child views in a ViewHolder tag so recycled
        // rows skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // attachToRoot is false because the ListView adds the row itself; parent only supplies
            // layout params.
            view = inflater.inflate(itemLayoutRes, parent, false);
            viewHolder.subjectView = view.findViewById(R.id.tvSubject);
            viewHolder.timeView = view.findViewById(R.id.tvTimeInbox);
            viewHolder.readIcon = view.findViewById(R.id.icRead);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        InboxMessage message = getItem(position);
        if (message != null) {
            viewHolder.subjectView.setText(message.getSubject());
            // Both branches set typeface and icon visibility, because a recycled row still carries
            // the previous message's styling.
            if (!message.isRead()) {
                viewHolder.subjectView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                viewHolder.readIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subjectView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // INVISIBLE rather than GONE keeps the icon's space in the row.
                viewHolder.readIcon.setVisibility(View.INVISIBLE);

            }
            viewHolder.timeView.setText(DateFormatter.formatDateInBox(message.getCreatedDate(), context));
        }
        return view;
    }

    @Override
    public InboxMessage getItem(int position) {
        // An out-of-range position throws IndexOutOfBoundsException, so the null check in getView
        // only guards null elements.
        return items.get(position);
    }

    @Override
    public int getPosition(InboxMessage item) {
        // Uses equals and returns -1 when the message is absent.
        return items.indexOf(item);
    }

    @Override
    public void addAll(@NonNull Collection<? extends InboxMessage> collection) {
        synchronized (lock) {
            // Once a filter has run, allItems gets these items too, so clearing the filter keeps
            // them.
            if (allItems != null) {
                allItems.addAll(collection);
            }
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }


    @Override
    public void clear() {
        synchronized (lock) {
            if (allItems != null) {
                allItems.clear();
            }
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public void insert(InboxMessage object, int index) {
        synchronized (lock) {
            if (allItems != null) {
                allItems.add(index, object);
            }
            items.add(index, object);
        }
        notifyDataSetChanged();
    }

    @Override
    public void remove(InboxMessage object) {
        synchronized (lock) {
            if (allItems != null) {
                // Removes the first equal element from each list.
                allItems.remove(object);
            }
            items.remove(object);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // A new filter on each call; every instance works on this adapter's shared lists.
        return new InboxFilter();
    }

    /**
     * Caches a row's subject, time and read-icon views.
     */
    class ViewHolder {
        TextView subjectView;
        TextView timeView;
        ImageView readIcon;
    }


    private class InboxFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The unfiltered snapshot is taken only once; the mutators keep it up to date after
            // that.
            if (allItems == null) {
                synchronized (lock) {
                    // copy items to list all items
                    allItems = new ArrayList<>(items);
                }
            }

            // A null or empty prefix publishes a fresh copy of the whole snapshot, which clears
            // the filter.
            if (prefix == null || prefix.length() == 0) {
                // empty prefix
                ArrayList<InboxMessage> list;
                synchronized (lock) {
                    list = new ArrayList<>(allItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                //search prefix
                String searchStrLowerCase = prefix.toString().toLowerCase();

                ArrayList<InboxMessage> listCopy;
                synchronized (lock) {
                    // Copy under lock, then match outside it, so mutators are not blocked while
                    // the loop runs.
                    listCopy = new ArrayList<>(allItems);
                }

                ArrayList<InboxMessage> matches = new ArrayList<>();

                for (InboxMessage item : listCopy) {
                    String text = item.getSubject().toLowerCase();
                    // The match uses contains, not startsWith: prefix "ride" matches "Your ride
                    // receipt". A message whose subject is empty never matches.
                    if (!TextUtils.isEmpty(text) && text.contains(searchStrLowerCase)) {
                        matches.add(item);
                    }
                }

                results.values = matches;
                results.count = matches.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and swaps the reference, so later mutators change this
            // result list.
            items = (ArrayList<InboxMessage>) results.values;
            notifyDataSetChanged();
        }
    }
}
