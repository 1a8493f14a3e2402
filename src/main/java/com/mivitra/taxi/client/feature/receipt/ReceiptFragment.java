/*
 * Lists the user's receipts page by page, requesting each page over a socket and appending replies
 * that arrive on the bus to a ReceiptAdapter. start and pageSize give the offset and size of the
 * next request. onScroll advances start when the list end is reached and the adapter holds exactly
 * start + pageSize rows. The loadingMore flag tells the reply and error handlers whether a first
 * load or a next page is pending. Every received page is also appended to cachedJson, a JSON array
 * string saved across recreation so the list can be rebuilt without a request. Tapping a row opens
 * ReceiptDetailActivity with that receipt.
 */
package com.mivitra.taxi.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.JsonRequests;
import unnamed.NetworkErrorEvent;
import unnamed.ReceiptAdapter;
import unnamed.ReceiptListResponse;
import unnamed.Receipt;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class ReceiptFragment extends BaseFragment implements AbsListView.OnScrollListener {

    @BindView(R.id.lvReceipt) ListView mListViewReceipt;

    @BindView(R.id.tvNoResult) TextView tvNoResult;
    @BindView(R.id.tvNoResultLM) TextView tvNoResultLM;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.llProgress) LinearLayout llProgress;
    @BindView(R.id.pbReceipt) View pbReceipt;
    @BindView(R.id.pbReceiptLM) View pbReceiptLM;

    /**
     * True from the moment a next page is requested until a reply with items, or an empty reply,
     * arrives; it picks which progress and error views are used and blocks a second next-page
     * request.
     */
    private boolean loadingMore;
    private ReceiptAdapter receiptAdapter;
    /**
     * JSON array text of every receipt received so far; null until the first non-empty page.
     */
    private String cachedJson;
    private int start = 0;
    private int pageSize = 20;

    @Override
    public int getLayoutId() {
        return R.layout.receipt_activity;
    }

    /**
     * Retries whichever load failed: the first page when loadingMore is false, otherwise the next
     * page at the already advanced start.
     */
    OnClickListener retryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!loadingMore){
                loadFirstPage();
            }else{
                loadNextPage();
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_receipt);
        setupList();

        // On recreation the list is rebuilt from the saved JSON and start offset, and no request
        // is sent.
        if (savedInstanceState != null) {
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            cachedJson = savedInstanceState.getString("data");
            start = savedInstanceState.getInt("start");
            //convert cachedJson to list
            Gson gsn = new Gson();
            Type type = new TypeToken<List<Receipt>>(){}.getType();
            // Gson returns null for a null string, so a saved null cachedJson leaves the list
            // empty.
            List<Receipt> receipts = gsn.fromJson(cachedJson, type);
            if(receipts != null && !receipts.isEmpty()){
                tvNoResult.setVisibility(View.GONE);
                showReceipts(receipts);
            }
        }else{
            loadFirstPage();
        }
        swipe_refresh_list.setOnRefreshListener(this::refreshList);
        onViewsReady();
    }

    private void refreshList() {
        if(receiptAdapter!=null)
            receiptAdapter.clear();
        // The saved copy starts anew with the list, or a recreated screen shows old rows twice.
        cachedJson = null;
        // start returns to 0 and the first page is requested again.
        start = 0;
        swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
        getListReceipt(start, pageSize);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the JSON text and the offset survive recreation; loadingMore does not.
        outState.putString("data",cachedJson);
        outState.putInt("start",start);
        super.onSaveInstanceState(outState);
    }

    public void getListReceipt(int start, int pageSize){
        SessionManager sessionManager = SessionManager.getInstance(getActivity());

        HashMap<String, String> user = sessionManager.getUserIdAndFleetId();

        // start is the row offset and pageSize the row count; the user and fleet ids come from the
        // session.
        JSONObject request = JsonRequests.getJSONGetListReceipt(start, user.get("userId"), user.get("fleetId"), 1, pageSize);
        sendSocketRequest(new SocketRequest(request, "listTicketsByUserAndStatus"));
    }

    private void loadFirstPage(){
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(start, pageSize);
    }

    private void loadNextPage(){
        llProgress.setVisibility(View.VISIBLE);

        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(start, pageSize);
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent event) {
        if(!loadingMore){
            showNetworkError();
        }else{
            showNetworkErrorMore();
        }
    }

    private void showNetworkError() {
        pbReceipt.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(retryListener);
    }

    private void showNetworkErrorMore() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(retryListener);
        pbReceiptLM.setVisibility(View.GONE);
    }

    @Subscribe
    public void handleSocketResponse(ReceiptListResponse event) {
        int returnCode = event.getReturnCode();
        // The pull-to-refresh spinner stops on every reply, successful or not.
        swipe_refresh_list.setRefreshing(false);
        if (200 == returnCode) {
            Gson gson = new Gson();
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            List<Receipt> receipts = event.getResponse();
            if(receipts != null && !receipts.isEmpty()){
                String json = gson.toJson(receipts);
                showReceipts(receipts);
                // Example of the text merge: "[a,b]" and "[c]" become "[a,b" + "," + "c]", giving
                // "[a,b,c]".
                if(cachedJson != null) {
                    //cachedJson wasn't null, strip a "]"
                    cachedJson = cachedJson.substring(0, cachedJson.length() - 1);
                    //strip out the first "[" after the start json
                    json = json.substring(1, json.length());
                    //now concat them (plus a "," to separate)
                    cachedJson += "," + json;
                } else {
                    cachedJson = json;
                }
            } else {
                // An empty page during a first load shows the empty-list text; during load-more it
                // only clears loadingMore, and paging ends because the count no longer equals
                // start + pageSize.
                if(!loadingMore){
                    tvNoResult.setVisibility(View.VISIBLE);
                    tvNoResult.setText(R.string.list_empty);
                }
                loadingMore = false;
            }
        } else {
            // Any code other than 200 shows the first-page error text with the retry listener,
            // whichever load was pending.
            showNetworkError();
        }
    }

    private void showReceipts(List<Receipt> receipts){
        try{
            // Items are appended; the adapter is set on the list again only for a first load, and
            // clearing loadingMore here lets scrolling request the next page.
            receiptAdapter.addAll(receipts);
            if(!loadingMore){
                mListViewReceipt.setAdapter(receiptAdapter);
            }
            loadingMore = false;
            receiptAdapter.notifyDataSetChanged();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void setupList(){
        receiptAdapter = new ReceiptAdapter(getActivity());
        mListViewReceipt.setOnScrollListener(this);
        mListViewReceipt.setOnItemClickListener(this::onItemClicked);
        mListViewReceipt.setAdapter(receiptAdapter);
        receiptAdapter.notifyDataSetChanged();
    }

    private void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        openReceipt(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(receiptAdapter!=null){
            // Fires when the last row is visible. Example: with start 0 and pageSize 20, twenty
            // loaded rows make start 20 and request rows 20 to 39; a short page leaves the count
            // below start + pageSize, so no further requests are made.
            if(firstVisibleItem + visibleItemCount == totalItemCount){
                if(receiptAdapter.getCount() == (start + pageSize)){
                    // Guards against repeated onScroll calls while a next-page request is pending.
                    if(!loadingMore){
                        start += pageSize;
                        loadingMore = true;
                        loadNextPage();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public void openReceipt(int pos){
        Receipt itemValue = receiptAdapter.getItem(pos);
        Intent i = new Intent(getActivity(), ReceiptDetailActivity.class);
        i.putExtra("receipt", itemValue);
        // Started for a result so the detail screen has a calling activity and, when closed,
        // finishes without starting the main screen.
        startActivityForResult(i, 0);
    }
}
