/*
 * Fills the drawer rows from DrawerMenuItem entries, inflating drawer_menu_item only when no view
 * is handed in for reuse. The inbox unread count is read from SessionManager each time a row is
 * bound.
 */
package com.mivitra.taxi.client.core.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.xcar.R;

import unnamed.DrawerMenuItem;
import unnamed.SessionManager;

/**
 * The rows of the main drawer; the inbox row (id 6) shows the unread count.
 */
public class MenuAdapter extends ArrayAdapter<DrawerMenuItem> {
    /**
     * Compared against getId(), not against a position, so the badge stays on the inbox row
     * whatever the row order.
     */
    private static final int INBOX = 6;

    public MenuAdapter(Context context) {
        super(context, 0);
    }

    /**
     * The position of the entry with this id, or -1.
     */
    public int getPositionById(int id) {
        // A linear scan: when ids repeat, the first match wins.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_menu_item, parent, false);
        }
        DrawerMenuItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.drawerMenuIcon)).setImageResource(item.getIcon());
        TextView title = convertView.findViewById(R.id.drawerMenuTitle);
        // A non-zero getmTitle is used as a string resource id, and 0 falls back to the plain
        // string.
        if (item.getmTitle() != 0) {
            title.setText(item.getmTitle());
        } else {
            title.setText(item.getmTitleStr());
        }
        TextView badge = convertView.findViewById(R.id.drawerMenuBadge);
        // Every other row gets 0, so a recycled view that last showed the inbox badge has it
        // hidden again.
        int unread = item.getId() == INBOX ? SessionManager.getInstance(getContext()).getInboxUnread() : 0;
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(unread));
        return convertView;
    }
}
