/*
 * Renders a chat thread with two row layouts. Sent messages get time, text, a delivery icon and a
 * retry button; received ones get only time and text. The view type count and each item's type
 * keep the list from handing a sent row to a received message, or the reverse. Tapping retry hides
 * the button and asks the hosting MessagesActivity to resend the message stored on the button's
 * tag, so the context must be that activity.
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

import com.mivitra.taxi.client.feature.mybook.MessagesActivity;
import com.mivitra.xcar.R;

public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    private Context context;

    public MessageAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    class MessageViewHolder {
        ImageView retryView;
        TextView messageView;
        TextView timeView;
        ImageView statusView;

        private MessageViewHolder() {}
    }

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for sent and 1 for received, matching getItemViewType below.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage item = getItem(position);
        return item.isSender() ? 0 : 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Fetched before inflating, because the item decides which of the two layouts is built.
        ChatMessage item = getItem(position);

        MessageViewHolder holder;
        if(convertView == null) {
            holder = new MessageViewHolder();

            assert item != null;
            if(item.isSender()) {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.message_item_send, parent, false);
                holder.retryView = convertView.findViewById(R.id.imRetry);
                holder.messageView = convertView.findViewById(R.id.tvMessageSend);
                holder.timeView = convertView.findViewById(R.id.tvTimeSend);
                holder.statusView = convertView.findViewById(R.id.iv_mess_sent);
                holder.retryView.setTag(item);
                holder.retryView.setOnClickListener(new RetryClickListener());
            } else {
                convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.message_item_receiver, parent, false);
                holder.messageView = convertView.findViewById(R.id.tvMessageReceiver);
                holder.timeView = convertView.findViewById(R.id.tvTimeReceiver);
            }
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
            // Only sent rows have a retry view. Its tag is refreshed so a recycled row resends its
            // current message, not the one it was first built for.
            if(holder.retryView != null) {
                holder.retryView.setTag(item);
                holder.retryView.setOnClickListener(new RetryClickListener());
            }
        }

        assert item != null;
        holder.timeView.setText(item.getTime());
        holder.messageView.setText(item.getMessage());
        // Status 1 shows the delivery icon, status 2 hides both the icon and retry, and any other
        // status, e.g. 0, shows the retry button. Received rows have no status view and skip this
        // block.
        if(holder.statusView != null) {
            if (item.getStatus()==1){
                holder.retryView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
            }else if (item.getStatus()==2){
                holder.retryView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }else {
                holder.statusView.setVisibility(View.GONE);
                holder.retryView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class RetryClickListener implements View.OnClickListener {

        private RetryClickListener() {}

        @Override
        public void onClick(View view) {
            // Hidden immediately, so the same button cannot be tapped again until a later bind
            // shows it.
            view.setVisibility(View.GONE);
            ChatMessage message = (ChatMessage)view.getTag();
            ((MessagesActivity)context).reSendMessage(message);
        }
    }
}
