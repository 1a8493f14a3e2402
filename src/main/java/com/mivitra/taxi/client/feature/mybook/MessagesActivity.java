/*
 * Shows the chat thread for one booking and sends new messages to that booking's driver over the
 * socket. onCreate reads the booking id from saved state or the launching intent and loads the
 * booking from SessionManager. It then fills a MessageAdapter with the stored messages and clears
 * the booking's notification. An outgoing message goes into the adapter and SessionManager before
 * the socket request is made. ChatMessage events from the Otto bus either update the status of a
 * message this user sent or append a received one. Back and home both finish the screen, first
 * opening QUpMainActivity when no activity is waiting for a result.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxi.client.core.app.QUpMainActivity;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

import unnamed.BaseActivity;
import unnamed.Booking;
import unnamed.ChatMessage;
import unnamed.DateFormatter;
import unnamed.JsonRequests;
import unnamed.MessageAdapter;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class MessagesActivity extends BaseActivity {

    /**
     * Created in loadMessages; every later change to it must be followed by
     * notifyDataSetChanged to reach the list.
     */
    private MessageAdapter adapter;
    /**
     * Set once in onCreate; the send, resend and update paths all read booking, driver and fleet
     * ids from it.
     */
    private Booking book;
    @BindView(R.id.edtContentMessage) EditText edtContentMessage;
    @BindView(R.id.btnSendMessage) ImageButton btnSendMessage;
    @BindView(R.id.lvMessage) ListView mListViewMessage;
    @Inject ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startServiceIfNeeded();
        // Saved state wins over the intent, so a recreated screen reopens the booking that
        // onSaveInstanceState stored under the same "book" key.
        String bookId = savedInstanceState != null ? savedInstanceState.getString("book") : getIntent().getStringExtra("book");
        book = SessionManager.getInstance(this).getBook(bookId);
        // If the session holds no booking with this id, the screen leaves at once; the return
        // keeps the rest of onCreate from using a null book.
        if (book == null) {
            onBackPressed();
            return;
        }
        // Must run after book is set, because it loads history by the booking id.
        loadMessages();
        actionBar.setTitle(book.getDriverFirstName());
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager!=null){
            // A notification is removed only when both the tag and the id match those used to post
            // it; here the id is book.hashCode().
            notificationManager.cancel("direct_tag",book.hashCode());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void loadMessages() {
        try {
            adapter = new MessageAdapter(this);
            ArrayList<ChatMessage> chatMessages = SessionManager.getInstance(this).getMessages(book.getBookId());
            // A null history leaves the adapter empty rather than failing.
            if(chatMessages!=null)
                adapter.addAll(chatMessages);
            mListViewMessage.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.messages_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Same key that onCreate reads, so the booking survives recreation.
        outState.putString("book", book.getBookId());
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void updateMessage(ChatMessage chatMessage){
        if(chatMessage.isSender()){
            if(adapter.getPosition(chatMessage)!=-1) {
                adapter.getItem(adapter.getPosition(chatMessage)).setStatus(chatMessage.getStatus());
            }
        }
        else{
            if(chatMessage.getBookId().equals(book.getBookId())){
                adapter.add(chatMessage);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence s){
        // Empty or null text shows the un-send icon; any text shows the send icon.
        btnSendMessage.setImageResource(TextUtils.isEmpty(s) ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // With no calling activity, QUpMainActivity is started with clear-top before
                // finishing. Otherwise finishing simply returns to the caller.
                if(getCallingActivity() == null){
                    startActivityClearTop(QUpMainActivity.class);
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if(getCallingActivity() == null){
            startActivityClearTop(QUpMainActivity.class);
        }
        finish();
    }

    @OnClick(R.id.btnSendMessage)
    synchronized void onSendClick(){
        String messageSend = edtContentMessage.getText().toString();
        // Blank input sends nothing and leaves the field as it is.
        if(!TextUtils.isEmpty(messageSend)) {
            String time = DateFormatter.formatDate(DateFormatter.formatDatePickUpTime(new Date()), this);
            // The id joins the booking id and the current millis. For booking "123" at 5000 ms it
            // is "chat-123-5000". The same id goes into the local copy and the socket payload.
            String id = "chat-" + book.getBookId() + "-" + System.currentTimeMillis();
            // The true flag marks the message as sent by this user, so later bus echoes take the
            // status-update path in updateMessage.
            ChatMessage chatMessage = new ChatMessage(id, true, messageSend, time, 2);
            // Shown and stored before the socket call, so the message stays in the thread even if
            // sending fails.
            adapter.add(chatMessage);
            adapter.notifyDataSetChanged();
            SessionManager.getInstance(this).addMessageSend(chatMessage, book.getBookId());
            JSONObject object = JsonRequests.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), book.getBookId(), book.getDriverPhone(), messageSend, id);
            SocketRequest messageRequest = new SocketRequest(object, "chat");
            messageRequest.setMode(8);
            callSocket(messageRequest);
            // Clearing last fires onTextChanged, which resets the icon to un-send.
            edtContentMessage.getText().clear();
        }
    }

    /**
     * Sends a stored message again with its original id and text, so no new entry is created. The
     * adapter is untouched, and exceptions are only printed.
     */
    public void reSendMessage(ChatMessage chatMessage){
        try {
            JSONObject object = JsonRequests.getJSONSendMessage(book.getDriverUserId(), book.getFleetId(), book.getBookId(), book.getDriverPhone(), chatMessage.getMessage(),chatMessage.getId());
            SocketRequest messageRequest = new SocketRequest(object, "chat");
            messageRequest.setMode(8);
            callSocket(messageRequest);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

}
