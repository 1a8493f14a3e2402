/*
 * The fleet's messages to the passenger. The list comes from "getListInbox" and is filtered by
 * subject as the search text changes. A tap shows the message in the web view and marks it read
 * (QUpMainActivity asks isShowWebview and calls onBack on Back); a long press selects messages to
 * delete. Every change of the unread count is stored and posted as InboxUpdateEvent, which
 * redraws the drawer badge.
 */
package com.mivitra.taxi.client.feature.inbox;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBarEvent;
import unnamed.BaseFragment;
import unnamed.InboxAdapter;
import unnamed.InboxListResponse;
import unnamed.InboxMessage;
import unnamed.InboxUpdateEvent;
import unnamed.JsonRequests;
import unnamed.NetworkErrorEvent;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class InboxFragment extends BaseFragment implements AbsListView.MultiChoiceModeListener {

    /**
     * Number of messages asked for; the list is not paged.
     */
    private static final int LIST_SIZE = 100;

    @BindView(R.id.llInboxList)
    View llInboxList;
    @BindView(R.id.edtSearchInbox)
    EditText edtSearchInbox;
    @BindView(R.id.tvNoInbox)
    TextView tvNoInbox;
    @BindView(R.id.lvInbox)
    ListView lvInbox;
    @BindView(R.id.wvInbox)
    WebView wvInbox;

    private InboxAdapter adapter;
    /**
     * The whole list, unfiltered; the unread count is taken from it.
     */
    private List<InboxMessage> messages = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.inbox_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_inbox);
        lvInbox.setOnItemClickListener((parent, item, position, id) -> showMessage(adapter.getItem(position)));
        lvInbox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        lvInbox.setMultiChoiceModeListener(this);
        // A message from a notification is opened, and so marked read, before the list is asked
        // for, so the list already counts it as read.
        InboxMessage newInbox = getArguments() != null ? (InboxMessage) getArguments().getSerializable("NewInbox") : null;
        if (newInbox != null) {
            showMessage(newInbox);
        }
        loadInbox();
        onViewsReady();
    }

    private void loadInbox() {
        tvNoInbox.setVisibility(View.GONE);
        tvNoInbox.setOnClickListener(null);
        SessionManager session = SessionManager.getInstance(getActivity());
        sendSocketRequest(new SocketRequest(JsonRequests.getJSONGetListInbox(LIST_SIZE, session.getFleetId(), 0, session.getUserId()), "getListInbox"));
    }

    @Subscribe
    public void onListInboxResponse(InboxListResponse response) {
        if (response.getReturnCode() != 1 || response.getResponse() == null) {
            showError();
            return;
        }
        messages = response.getResponse();
        // A new adapter for every list, as InboxAdapter keeps the unfiltered copy it took on its
        // first filter pass.
        adapter = new InboxAdapter(getActivity(), R.layout.inbox_item, messages);
        lvInbox.setAdapter(adapter);
        if (edtSearchInbox.length() > 0) {
            adapter.getFilter().filter(edtSearchInbox.getText());
        }
        tvNoInbox.setText(R.string.list_empty);
        tvNoInbox.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        updateUnread();
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent event) {
        showError();
    }

    private void showError() {
        tvNoInbox.setText(R.string.no_connection_try_again);
        tvNoInbox.setVisibility(View.VISIBLE);
        tvNoInbox.setOnClickListener(v -> loadInbox());
    }

    @OnTextChanged(R.id.edtSearchInbox)
    void onSearchChange(CharSequence text) {
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
    }

    private void showMessage(InboxMessage message) {
        wvInbox.loadDataWithBaseURL(null, message.getContent(), "text/html", "UTF-8", null);
        llInboxList.setVisibility(View.GONE);
        wvInbox.setVisibility(View.VISIBLE);
        // The home button turns into a back arrow while a message is shown.
        bus.post(new ActionBarEvent(0));
        if (!message.isRead()) {
            message.setRead(true);
            SocketRequest request = new SocketRequest(JsonRequests.getJSONReadInbox(message.getId(),
                    SessionManager.getInstance(getActivity()).getUserId()), "readInbox");
            request.setMode(7);
            sendSocketRequest(request);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            updateUnread();
        }
    }

    public boolean isShowWebview() {
        return wvInbox.getVisibility() == View.VISIBLE;
    }

    public void onBack() {
        wvInbox.setVisibility(View.GONE);
        llInboxList.setVisibility(View.VISIBLE);
    }

    /**
     * The back arrow of the toolbar posts action 1 through QUpMainActivity; it closes the message.
     */
    @Subscribe
    public void onActionBarEvent(ActionBarEvent event) {
        if (event.getAction() == 1 && isShowWebview()) {
            onBack();
        }
    }

    private void updateUnread() {
        int unread = 0;
        for (InboxMessage message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        SessionManager.getInstance(getActivity()).updateInboxUnread(unread);
        bus.post(new InboxUpdateEvent());
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.action_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.actionDelete) {
            return false;
        }
        deleteChecked();
        mode.finish();
        return true;
    }

    /**
     * Sends one request for all checked messages and removes them at once; the server's answer is
     * not awaited.
     */
    private void deleteChecked() {
        SparseBooleanArray checked = lvInbox.getCheckedItemPositions();
        ArrayList<InboxMessage> selected = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                InboxMessage message = adapter.getItem(checked.keyAt(i));
                selected.add(message);
                ids.add(message.getId());
            }
        }
        SocketRequest request = new SocketRequest(JsonRequests.getJSONDeleteInbox(ids), "deleteInbox");
        request.setMode(7);
        sendSocketRequest(request);
        for (InboxMessage message : selected) {
            adapter.remove(message);
        }
        messages.removeAll(selected);
        updateUnread();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(String.valueOf(lvInbox.getCheckedItemCount()));
    }
}
