/*
 * Shows the user's bookings as a paged, swipe-to-refresh list, in pages of pageSize. Each page
 * comes from SessionManager's cache when it has one, and otherwise from a "gListBooking" socket
 * request. Scrolling to the end of a full list moves offset on by one page and sets loading.
 * appendBooks clears loading when the page arrives, and onErrorNetwork clears it and takes the
 * offset back. The position argument picks the list: position 1 makes isSelected true. The first
 * load runs only when position equals selectPosition. Tapping a row opens MyBookDetailActivity for
 * that booking id.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.Booking;
import unnamed.JsonRequests;
import unnamed.MyBookAdapter;
import unnamed.NetworkErrorEvent;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class MyBookFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.lvMyBook)
    ListView mListViewBook;

    @BindView(R.id.tvEmpty)
    View tvEmpty;

    /**
     * Used both as the page length and as the step offset moves by, so offset stays a multiple of
     * 20.
     */
    private final
    int pageSize = 20;

    /**
     * True from the moment onScroll asks for the next page until appendBooks or onErrorNetwork
     * clears it, so a second page request cannot start meanwhile.
     */
    private boolean loading;

    private MyBookAdapter adapter;

    /**
     * Taken inside the synchronized methods, so appending a page and updating a single booking
     * never touch the adapter at the same time.
     */
    private final Object lock = new Object();

    private List<Booking> books = new ArrayList<>();

    /**
     * Index of the first booking of the page most recently asked for. Example: after two full
     * pages it is 20.
     */
    private int offset = 0;

    private int position;

    /**
     * position names this fragment's list, and selectPosition names the list shown first; only a
     * fragment whose two values match loads at creation.
     */
    public static MyBookFragment newInstance(int position, int selectPosition) {
        MyBookFragment fragment = new MyBookFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("selectPosition", selectPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListView();

        // With no arguments, both selectPosition and position stay 0, so the fragment loads at
        // once.
        int selectPosition = 0;
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("position");
            selectPosition = arguments.getInt("selectPosition");
        }

        if (selectPosition == position) {
            loadBooks(position);
        }

        swipe_refresh_list.setOnRefreshListener(this::refresh);

        onViewsReady();
    }

    /**
     * Empties the list and restarts at offset 0, and always asks the server rather than the cache;
     * onBooksLoaded or onErrorNetwork then stops the spinner.
     */
    private void refresh() {
        if (adapter != null) {
            adapter.clear();
        }
        if (books != null) {
            books.clear();
        }
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        offset = 0;
        requestBooks(pageSize, offset, isSelected(position));
    }

    @Override
    public int getLayoutId() {
        return R.layout.mybook_fragment;
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent errorEvent) {
        swipe_refresh_list.setRefreshing(false);
        // the next page never came: its offset is taken back so that onScroll asks for it again
        if (loading && "gListBooking".equals(errorEvent.getAction())) offset -= pageSize;
        loading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: the first page fills 20 rows at offset 0, so books.size() is 20, equal to 0 +
        // 20, and offset moves to 20. A short page leaves size below offset + pageSize, so no
        // further page is requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
            if (books.size() == offset + pageSize) {
                offset += pageSize;
                loading = true;
                loadBooks(position);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private void setupListView() {
        adapter = new MyBookAdapter(getActivity());
        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent,view,position,id));
        mListViewBook.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        openBookDetail(position);
    }

    /**
     * The spinner is stopped before the lock is taken; cached pages from loadBooks arrive here as
     * well.
     */
    synchronized void onBooksLoaded(List<Booking> newBooks) {
        swipe_refresh_list.setRefreshing(false);
        synchronized (lock) {
            appendBooks(newBooks);
        }
    }

    /**
     * Replaces a single booking in the adapter, leaving books and offset untouched.
     */
    synchronized void onBookUpdated(Booking book) {
        synchronized (lock) {
            adapter.updateBook(book);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when nothing is loaded; it resets the adapter and loads the page at the current
     * offset.
     */
    void reload() {
        if (books.isEmpty()) {
            books.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
            loadBooks(position);
        }
    }

    private void appendBooks(List<Booking> newBooks) {
        // The first page replaces books with a copy and reattaches the adapter; later pages are
        // added to both books and the adapter.
        if (books.isEmpty()) {
            books = new ArrayList<>(newBooks);
            adapter.addAll(books);
            mListViewBook.setAdapter(adapter);
        } else {
            books.addAll(newBooks);
            adapter.addAll(newBooks);
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only when no booking has arrived at all.
        tvEmpty.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
    }

    private void openBookDetail(int position) {
        Booking book = adapter.getItem(position);
        Activity activity = getActivity();
        if (book != null && activity != null) {
            Intent intent = new Intent(activity, MyBookDetailActivity.class);
            intent.putExtra("book", book.getBookId());
            // The detail screen's result goes back to the hosting activity under request code 102.
            activity.startActivityForResult(intent, 102);
        }
    }

    private void loadBooks(int position) {
        // Use the cached page if there is one, otherwise ask the server.
        List<Booking> books = SessionManager.getInstance(getActivity()).getListBooking(offset, pageSize, isSelected(position));
        if (books != null) {
            onBooksLoaded(books);
        } else {
            requestBooks(pageSize, offset, isSelected(position));
        }
    }

    private void requestBooks(int pageSize, int offset, boolean isSelected) {
        JSONObject dataRequest = null;
        try {
            dataRequest = JsonRequests.getJSONGetListBook(pageSize, offset, isSelected);
            sendSocketRequest(new SocketRequest(dataRequest, "gListBooking"));
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Only position 1 selects the second list; every other value yields false.
     */
    private boolean isSelected(int position) {
        return position == 1;
    }
}
