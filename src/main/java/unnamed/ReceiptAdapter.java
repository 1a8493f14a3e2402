/*
 * Lists receipts for completed trips, showing the booking id, completion time in the destination
 * time zone, the total in the charged currency, the paid-by text and a ride-sharing icon. Each
 * bind sets every field, so a recycled row shows only the current receipt. The context must be an
 * Activity, whose inflater builds the rows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.xcar.R;

public class ReceiptAdapter extends ArrayAdapter<Receipt> {
    private Context context;

    class ReceiptViewHolder {
        private TextView timeView;
        private TextView bookIdView;
        private TextView totalView;
        private TextView statusView;
        private ImageView rideSharingView;

        private ReceiptViewHolder() {}
    }

    public ReceiptAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ReceiptViewHolder holder;
        if(convertView == null) {
            holder = new ReceiptViewHolder();
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.receipt_item, parent, false);
            holder.bookIdView = convertView.findViewById(R.id.tvBookIdReceipt);
            holder.timeView = convertView.findViewById(R.id.tvTimeReceipt);
            holder.totalView = convertView.findViewById(R.id.tvTotalReceipt);
            holder.statusView = convertView.findViewById(R.id.tvStatusReceipt);
            holder.rideSharingView = convertView.findViewById(R.id.draw_ride_sharing);
            convertView.setTag(holder);
        } else {
            holder = (ReceiptViewHolder) convertView.getTag();
        }

        Receipt item = getItem(position);
        assert item != null;
        holder.bookIdView.setText(item.getBookId());
        // Uses the destination's time zone, not the pickup's, so the completion time is local to
        // where the trip ended.
        holder.timeView.setText(DateFormatter.formatDate(item.getCompletedTime(),item.getTimeZoneDestination(),context));
        // CurrencyUtil rounds and formats the total using the currency ISO code charged on this
        // receipt.
        holder.totalView.setText(CurrencyUtil.roundNumber(item.getCurrencyISOCharged(), item.getTotal()));
        holder.statusView.setText(item.getPaiByString());

        // Visibility is set in both branches, so a recycled row drops a previous receipt's icon.
        if(item.isRideSharing()){
            holder.rideSharingView.setVisibility(View.VISIBLE);
        }else
            holder.rideSharingView.setVisibility(View.GONE);

        return convertView;
    }
}
