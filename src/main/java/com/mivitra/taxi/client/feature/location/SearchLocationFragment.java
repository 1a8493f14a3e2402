/*
 * Shows the list on a location search screen and lets the user pick a location, open the saved
 * home or frequent address, or remove one of them. On view creation it reads the search type from
 * the arguments and fills both saved-address rows from SessionManager. It then either lists recent
 * locations or narrows the list to the single saved address being edited. The updateView methods
 * swap the list's adapter, and onItemClick checks which adapter is current to decide what to post
 * on the bus. currentView and isHomeClick record which saved address is being edited, and
 * btnRemoveAddress reads isHomeClick to pick which address to remove.
 */
package com.mivitra.taxi.client.feature.location;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.mivitra.xcar.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.JsonRequests;
import unnamed.LocationAdapter;
import unnamed.Location2;
import unnamed.MessageDialogs;
import unnamed.PlaceAdapter;
import unnamed.PlaceDetailResponse;
import unnamed.AutocompleteItem;
import unnamed.SearchLocation;
import unnamed.SearchLocationAdapter;
import unnamed.SessionManager;
import unnamed.SocketRequest;

public class SearchLocationFragment extends BaseFragment {
    /**
     * Last search text passed to an updateView method; updateViewHistory overwrites it too, with
     * null when called for history or a saved address.
     */
    public String keySearch;
    /**
     * Set to true just before the remove request is sent and never cleared in this class.
     */
    public boolean isRemove;
    /**
     * 0 by default, 1 after enableHomeEdit and 2 after enableFrequentEdit.
     */
    public int currentView = 0;
    /**
     * True after the home address was chosen for editing and false after the frequent one;
     * btnRemoveAddress checks it alongside searchType.
     */
    public boolean isHomeClick;
    @BindView(R.id.lvLocation)
    ListView mListViewLocation;
    @BindView(R.id.llHomeAddress)
    LinearLayout llHomeAddress;
    @BindView(R.id.tvHistory)
    TextView tvHistory;
    @BindView(R.id.btn_remove_address)
    Button btnRemoveAddress;
    @BindView(R.id.tvAddressFrequentSaved)
    TextView tvAddressFrequentSaved;
    @BindView(R.id.tvAddressHomeSaved)
    TextView tvAddressHomeSaved;
    @BindView(R.id.imvHomeSaved)
    ImageView imvHomeSaved;
    @BindView(R.id.imvFrequentSaved)
    ImageView imvFrequentSaved;
    /**
     * Taken from the fragment arguments; extra, to and from show history, while home and frequent
     * narrow the list to that saved address.
     */
    SearchLocationActivity.SearchType searchType;
    Location2 homeAddress, frequentAddress;
    /**
     * Cached on first use in setAdapterHistory so later calls reuse it instead of reading
     * SessionManager again.
     */
    private List<Location2> recentLocations;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchType = (SearchLocationActivity.SearchType) getArguments().getSerializable("searchType");
        // Only these three types load history; for home or frequent the list is filled by
        // showHomeAddress or showFrequentAddress below.
        if (searchType == SearchLocationActivity.SearchType.extra || searchType == SearchLocationActivity.SearchType.to || searchType == SearchLocationActivity.SearchType.from)
            setAdapterHistory();
        FragmentActivity activity = getActivity();
        homeAddress = SessionManager.getInstance(activity).getHome();
        frequentAddress = SessionManager.getInstance(activity).getFrequent();
        // The saved rows are filled for every search type, even ones that hide them later, so each
        // edit icon is visible only when that address exists.
        if (homeAddress != null) {
            tvAddressHomeSaved.setText(homeAddress.getAddress());
            imvHomeSaved.setVisibility(View.VISIBLE);
        } else {
            imvHomeSaved.setVisibility(View.GONE);
        }
        if (frequentAddress != null) {
            tvAddressFrequentSaved.setText(frequentAddress.getAddress());
            imvFrequentSaved.setVisibility(View.VISIBLE);
        } else {
            imvFrequentSaved.setVisibility(View.GONE);
        }
        // Runs after the saved fields are read, because showHomeAddress and showFrequentAddress
        // list those fields.
        if (searchType == SearchLocationActivity.SearchType.home) {
            showHomeAddress();
        } else if (searchType == SearchLocationActivity.SearchType.frequent) {
            showFrequentAddress();
        }
    }

    /**
     * Refreshes the home row; null clears the text and hides the edit icon, so a later
     * onAddressHomeClick takes its empty-text branch.
     */
    void updateHomeAddressView(String address) {
        if (address == null) {
            tvAddressHomeSaved.setText("");
            imvHomeSaved.setVisibility(View.GONE);
        } else {
            tvAddressHomeSaved.setText(address);
            imvHomeSaved.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Same rule as updateHomeAddressView, applied to the frequent row.
     */
    void updateFrequentAddressView(String address) {
        if (address == null) {
            tvAddressFrequentSaved.setText("");
            imvFrequentSaved.setVisibility(View.GONE);
        } else {
            tvAddressFrequentSaved.setText(address);
            imvFrequentSaved.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows recent locations, or an empty SearchLocationAdapter when there are none, so the list
     * never keeps the previous adapter.
     */
    public void setAdapterHistory() {
        FragmentActivity activity = getActivity();
        // Loaded only once per fragment instance, so recent locations saved after the first call
        // do not appear.
        if (recentLocations == null) {
            recentLocations = SessionManager.getInstance(activity).getRecentLocation();
        }
        if (recentLocations == null || recentLocations.isEmpty()) {
            SearchLocationAdapter adapter = new SearchLocationAdapter(activity);
            mListViewLocation.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return;
        }
        updateViewHistory(recentLocations, null);
    }

    /**
     * Lists only the saved frequent address and shows the remove button; with none saved the list
     * keeps its current adapter, but the saved rows and history title are still hidden.
     */
    private void showFrequentAddress() {
        if (frequentAddress != null) {
            btnRemoveAddress.setVisibility(View.VISIBLE);
            List<Location2> data = new ArrayList<>();
            data.add(frequentAddress);
            updateViewHistory(data, null);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    /**
     * Same as showFrequentAddress for the home address.
     */
    private void showHomeAddress() {
        if (homeAddress != null) {
            List<Location2> data = new ArrayList<>();
            data.add(homeAddress);
            updateViewHistory(data, null);
            btnRemoveAddress.setVisibility(View.VISIBLE);
        }
        llHomeAddress.setVisibility(View.GONE);
        tvHistory.setVisibility(View.GONE);
    }

    @OnClick(R.id.imvHomeSaved)
    void onEditHomeAddress() {
        enableHomeEdit();
        showHomeAddress();
    }

    @OnClick(R.id.imvFrequentSaved)
    void onEditFrequentAddress() {
        enableFrequentEdit();
        showFrequentAddress();
    }

    private void enableHomeEdit() {
        currentView = 1;
        isHomeClick = true;
    }

    private void enableFrequentEdit() {
        currentView = 2;
        isHomeClick = false;
    }

    /**
     * A non-empty row posts the saved home address on the bus; an empty row hides the saved rows,
     * shows an empty list and switches to home editing.
     */
    @OnClick(R.id.tvAddressHomeSaved)
    void onAddressHomeClick() {
        try {
            if (!TextUtils.isEmpty(tvAddressHomeSaved.getText())) {
                // Reads the address again from SessionManager rather than the homeAddress field,
                // so the posted value is the one currently saved.
                Location2 location = SessionManager.getInstance(getActivity()).getHome();
                bus.post(location);
            } else {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                SearchLocationAdapter adapter = new SearchLocationAdapter(getActivity());
                mListViewLocation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                enableHomeEdit();
            }
        } catch (Exception e) {
            // Any exception is only printed, so the view stays however far the click got.
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onAddressHomeClick for the frequent address.
     */
    @OnClick(R.id.tvAddressFrequentSaved)
    void onAddressFrequentClick() {
        try {
            if (!TextUtils.isEmpty(tvAddressFrequentSaved.getText())) {
                Location2 location = SessionManager.getInstance(getActivity()).getFrequent();
                bus.post(location);
            } else {
                llHomeAddress.setVisibility(View.GONE);
                tvHistory.setVisibility(View.GONE);
                SearchLocationAdapter adapter = new SearchLocationAdapter(getActivity());
                mListViewLocation.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                enableFrequentEdit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an address update for the saved home or frequent address, passing 0 as the first
     * argument for home and 1 for frequent, then sends it as "editProfileAddressPax".
     */
    @OnClick(R.id.btn_remove_address)
    void btnRemoveAddress() {
        FragmentActivity activity = getActivity();
        MessageDialogs.showProgress(activity);
        JSONObject request;
        // searchType covers a screen opened for home; isHomeClick covers home chosen through its
        // edit icon on another screen; every other case removes the frequent address.
        if (searchType == SearchLocationActivity.SearchType.home || isHomeClick) {
            Location2 location = SessionManager.getInstance(activity).getHome();
            // Index 1 of getGeo() is passed before index 0; the empty string and true are fixed
            // for both address types.
            request = JsonRequests.getJSONUpdateHomeAddress(0, location.getAddress(), location.getZipCode(), "", location.getCity(), true, location.getGeo()[1], location.getGeo()[0]);
        } else {
            Location2 location = SessionManager.getInstance(activity).getFrequent();
            request = JsonRequests.getJSONUpdateHomeAddress(1, location.getAddress(), location.getZipCode(), "", location.getCity(), true, location.getGeo()[1], location.getGeo()[0]);
        }
        // Set before sendSocketRequest is called, so the flag is already true once the request is
        // on its way.
        isRemove = true;
        sendSocketRequest(new SocketRequest(request, "editProfileAddressPax"));
    }

    /**
     * Dispatches on the current adapter: history rows post a Location2, third-party rows post a
     * PlaceDetailResponse wrapping the location, and place rows post the AutocompleteItem. Any
     * other adapter posts nothing.
     */
    @OnItemClick(R.id.lvLocation)
    public void onItemClick(int position) {
        Adapter adapter = mListViewLocation.getAdapter();

        if (adapter instanceof SearchLocationAdapter) {
            Location2 location = (Location2) adapter.getItem(position);
            bus.post(location);

        } else if (adapter instanceof LocationAdapter) {
            Location2 location = ((SearchLocation) adapter.getItem(position)).getLocation();
            // Tags the location as "3rd" before it is wrapped and posted.
            location.setFrom("3rd");
            PlaceDetailResponse response = new PlaceDetailResponse();
            response.setSearchDetail(location);
            bus.post(response);

        } else if (adapter instanceof PlaceAdapter) {
            AutocompleteItem item = (AutocompleteItem) adapter.getItem(position);
            bus.post(item);
        }

    }

    /**
     * Each update builds a fresh adapter and replaces the old one, which fixes the branch
     * onItemClick takes; the title above the list is set to name the result source.
     */
    public void updateViewPlace(List<AutocompleteItem> data, String keySearch) {
        this.keySearch = keySearch;
        PlaceAdapter adapter = new PlaceAdapter(getActivity());
        adapter.addAll(data);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvHistory.setText(R.string.gg_location);
    }

    public void updateViewPlace3rd(List<SearchLocation> data, String keySearch) {
        this.keySearch = keySearch;
        LocationAdapter adapter = new LocationAdapter(getActivity());
        adapter.addAll(data);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        tvHistory.setText(R.string.third_party_location);
    }

    /**
     * Used for history and for a single saved address alike; unlike the place updates it leaves
     * the tvHistory text unchanged.
     */
    public void updateViewHistory(List<Location2> data, String keySearch) {
        this.keySearch = keySearch;
        SearchLocationAdapter adapter = new SearchLocationAdapter(getActivity());
        adapter.addAll(data);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_location_fragment;
    }

}
