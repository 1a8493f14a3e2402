/*
 * Lists bookings with their id, pickup time formatted in the pickup's time zone, pickup address, a
 * status line and a ride-sharing icon. The status line comes from a string resource id on the
 * booking, with a promo value appended when the session allows promos. updateBook keeps the list
 * in step with booking changes by removing the booking object and reinserting it according to its
 * update status.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class MyBookAdapter extends ArrayAdapter<Booking> {
    private Context context;

    class MyBookViewHolder {
        private TextView timeView;
        private TextView pickupView;
        private TextView bookIdView;
        private TextView statusView;
        private ImageView rideSharingView;

        private MyBookViewHolder() {}
    }

    public MyBookAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        MyBookViewHolder holder;
        if(convertView == null) {
            holder = new MyBookViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.mybook_item, parent, false);
            holder.timeView = convertView.findViewById(R.id.tvTimeBook);
            holder.pickupView = convertView.findViewById(R.id.tvPickUp);
            holder.bookIdView = convertView.findViewById(R.id.bookId);
            holder.statusView = convertView.findViewById(R.id.tvStatusBook);
            holder.rideSharingView = convertView.findViewById(R.id.draw_ride_sharing);
            convertView.setTag(holder);
        } else {
            holder = (MyBookViewHolder) convertView.getTag();
        }

        Booking item = getItem(position);
        assert item != null;

        // Visibility is set in both branches, so a recycled row does not keep another booking's
        // ride-sharing icon.
        if(item.isDispatchRideSharing()){
            holder.rideSharingView.setVisibility(View.VISIBLE);
        }else
            holder.rideSharingView.setVisibility(View.GONE);

        holder.bookIdView.setText(item.getBookId());
        holder.timeView.setText(DateFormatter.formatDate(item.getPickUpTime(),item.getPickup().getTimezone(),context));

        holder.pickupView.setText(item.getPickup().getAddress());
        // Holds a string resource id; the value 0 is treated as the waiting state handled below.
        int status = item.getStatusString();
        String promo = "";
        // The promo goes on its own line, e.g. a promo value "10%" turns the status into "<status>
        // \n 10%".
        if (SessionManager.getInstance(context).isShowPromo() && item.getPromoValue() != null){
            promo = " \n " + item.getPromoValue();
        }
        if(status == 0) {
            // A waiting text stored in the session replaces the default confirmation string; an
            // empty or null value falls back to that default.
            String textWaitingStatus = SessionManager.getInstance(context).getTextWaitingStatus();
            if (!TextUtils.isEmpty(textWaitingStatus)){
                holder.statusView.setText(textWaitingStatus + promo);
            }else {
                holder.statusView.setText(context.getString(R.string.status_confirm_reservation)+promo);
            }
        } else
            holder.statusView.setText(context.getString(status) + promo);
        return convertView;
    }

    /**
     * Removes the booking first; updateStatus -2 inserts it at the top if it was not already
     * listed (else back at its old position), -1 leaves it removed, and any other value puts it
     * back at its old position.
     */
    public void updateBook(Booking book) {
        // getPosition matches by equals and gives -1 when no equal booking is listed. It is read
        // before removal so a reinsert can restore the old place.
        int index = getPosition(book);
        remove(book);
        if(book.getUpdateStatus() == -2) { // Insert into list
            insert(book, index == -1 ? 0 : index);
        } else if(book.getUpdateStatus() != -1){ // Update item status
            if (index > -1)
                insert(book, index);
        }
    }

}
