/*
 * Lets the rider search for a place by typed text and either hands the chosen location back to the
 * caller or saves it as the home or frequent address. Each change to the search box restarts a
 * 1500 ms timer. When the timer fires, the query goes either to a places client (autocomplete,
 * then detail, with geocode as a fallback) or to a socket request for third-party results. Results
 * and clicks arrive as Otto bus events, and each handler reads the current SearchLocationFragment
 * to decide whether to finish with RESULT_OK or send an address update over the socket. The fields
 * searchDetail, searchDescription and lastSearchText carry state between these asynchronous steps.
 */
package com.mivitra.taxi.client.feature.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.maps.PlaceAutocompleteRequest;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PlaceThirdPartyResponse;
import unnamed.MessageDialogs;
import unnamed.SchedulerTransformer;
import unnamed.JsonRequests;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import unnamed.PlacesApiClient;
import unnamed.PlacesCallback;
import unnamed.LocationProvider;
import unnamed.Location2;
import unnamed.PlacesResponse;
import unnamed.SearchLocation;
import unnamed.AutocompleteItem;
import unnamed.AutocompleteResponse;
import unnamed.PlaceDetailResponse;
import unnamed.LocationResult;
import unnamed.BaseActivity;
import unnamed.SocketRequest;
import unnamed.DeviceDbHelper;
import unnamed.SessionManager;
import unnamed.ProfileAddressEvent;
import unnamed.NetworkErrorEvent;

public class SearchLocationActivity extends BaseActivity {

    @BindView(R.id.search_clear)
    ImageView mIClearSearch;
    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;
    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.edtSearch)
    EditText edtSearch;

    /**
     * Text of the last clicked autocomplete item. When the address format setting is 1,
     * onPlaceDetail trims it and copies it into the address.
     */
    private CharSequence searchDescription;
    /**
     * The pending search timer. Each new keyword or source switch disposes it before scheduling
     * another, so only the latest query runs.
     */
    private Disposable searchDisposable;
    private MenuItem switchLocationItem;
    /**
     * Chooses the source in performSearch: true sends the query to the places client, false to the
     * third-party socket search. It is set from the session at creation and flipped by the menu
     * item or by the selected tab.
     */
    private boolean useGoogleSearch;
    /**
     * Lower-cased, trimmed form of the last keyword actually searched. It is reused when the tab
     * or source changes and is passed to the fragment with the results.
     */
    String lastSearchText;

    /**
     * Read from the launching intent under "searchType". For from, to and extra the screen returns
     * a location; home and frequent save a profile address.
     */
    public enum SearchType {from, to, home, frequent, extra}

    /**
     * The last resolved place. onEditProfileAddress reads it after the server confirms a save, so
     * it must be set before saveHomeAddress or saveFrequentAddress runs.
     */
    private Location2 searchDetail;
    @Inject
    ActionBar actionBar;

    /**
     * Built lazily by getPlacesClient. It is set back to null on an auth error so the next request
     * builds a new client.
     */
    private PlacesApiClient placesApi;
    /**
     * One token per activity instance, sent with every autocomplete, detail and geocode request.
     */
    private PlaceAutocompleteRequest.SessionToken sessionToken;

    @Override
    public int getLayoutId() {
        return R.layout.search_pager_view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Google search is the default unless the session enables third-party locations.
        useGoogleSearch = !SessionManager.getInstance(this).is3rdLocation();
        setTitleForSearchType();
        setupViewPager();
        sessionToken = new PlaceAutocompleteRequest.SessionToken();
    }

    //设置标题
    private void setTitleForSearchType() {
        // Reads the SearchType the caller put in the intent; each value maps to one title string.
        SearchType type = (SearchType) getIntent().getSerializableExtra("searchType");
        switch (type) {
            case from:
                actionBar.setTitle(R.string.pick_up_location);// 上车地点
                break;
            case to:
                actionBar.setTitle(R.string.destination);// 目的地
                break;
            case extra:
                actionBar.setTitle(R.string.extra_destination);// 附加目的地
                break;
            case home:
                actionBar.setTitle(R.string.home);
                break;
            case frequent:
                actionBar.setTitle(R.string.frequent);
                break;
        }
    }

    private void setupViewPager() {
        // The adapter supplies the search page. Selecting a tab re-runs the last search against
        // that tab's source, and the page-change listener keeps the tab strip and the pager in
        // step.
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the Google tab; any other position uses the third-party search.
                useGoogleSearch = isGoogleTab(tab.getPosition());
                SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
                if (fragment != null) {
                    // Searches again only when the fragment may not hold results for the current
                    // text: there was no previous search, the fragment's key is empty, or the key
                    // differs from lastSearchText.
                    if (lastSearchText == null || TextUtils.isEmpty(fragment.keySearch) || !fragment.keySearch.equals(lastSearchText)) {
                        onSearchChange(lastSearchText);
                    }
                }
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        mViewPager.setCurrentItem(0);
    }


    /**
     * Looks up the fragment by the tag recorded in instantiateItem, so it returns null until the
     * pager has created that page.
     */
    private SearchLocationFragment getCurrentFragment(int index) {
        SearchPagerAdapter adapter = (SearchPagerAdapter) mViewPager.getAdapter();
        assert adapter != null;
        return (SearchLocationFragment) adapter.getFragmentAt(index);
    }

    /**
     * Holds the search page and records each page's fragment tag, so the activity can reach the
     * live fragment later through getFragmentAt.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps a page position to the FragmentManager tag of the fragment shown there.
         */
        private SparseArray<String> fragmentTags;
        private FragmentManager fragmentManager;

        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        //获取fragment数量
        @Override
        public int getCount() {
            // Only one page, so position 0 is the only position the pager creates.
            return 1;
        }

        //获取某个fragment对象
        @Override
        public Fragment getItem(int position) {
            // Each new page gets the same searchType the activity was started with.
            SearchLocationFragment fragment = new SearchLocationFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("searchType", getIntent().getSerializableExtra("searchType"));
            fragment.setArguments(bundle);
            return fragment;
        }


        //记录某个fragment对象标签
        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may hand back a fragment the manager already holds, so the tag
            // is read from the returned instance rather than from getItem.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                String tag = ((Fragment) object).getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        //设置tab选项卡文字
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.google);
                case 1:
                    return getString(R.string.foursquare);
            }
            // Positions other than 0 and 1 fall back to the Google title.
            return getString(R.string.google);
        }

        //获取指定位置的fragment
        Fragment getFragmentAt(int index) {
            // A missing tag means the page was never created, so null is returned without querying
            // the manager.
            String tag = fragmentTags.get(index);
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
    }


    @Subscribe
    public void onItemClick(AutocompleteItem item) throws IOException {
        // An item with a place id needs a detail lookup first; its description is kept for the
        // address format rule in onPlaceDetail. An item that already carries a resolved location
        // is returned at once with RESULT_OK. Items with neither are ignored.
        if (!TextUtils.isEmpty(item.getPlaceId())) {
            searchDescription = item.getDescription();
            fetchPlaceDetail(item.getPlaceId());
        } else if (item.getSearchDetail() != null) {
            Intent intent = getIntent();
            intent.putExtra("searchResult", new LocationResult(item.getSearchDetail()));
            intent.putExtra("searchAddress", item.getSearchDetail().getAddress());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //设置地点信息
    @Subscribe
    public void onPlaceDetail(PlaceDetailResponse response) {
        // Runs for bus events and for direct calls from the detail and geocode callbacks. With
        // address format 1, the description is cut at its last comma and used as the address, so
        // "A, B, C" becomes "A, B". A description with no comma makes substring throw, and the
        // catch leaves the address unchanged.
        searchDetail = response.getSearchDetail();
        if (searchDetail != null) {
            if (SessionManager.getInstance(this).getGoogleAddressFormat() == 1) {
                try {
                    String name = searchDescription.toString();
                    name = name.substring(0, name.lastIndexOf(","));
                    searchDescription = name;
                    searchDetail.setAddress(searchDescription.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // On the fragment's view 0 of a from, to or extra search, the place is returned to the
            // caller. Otherwise it is saved as home when the type is home or the fragment's home
            // row was clicked, and as frequent in every other case; the server's reply arrives in
            // onEditProfileAddress.
            SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
            if (fragment.currentView == 0 && (fragment.searchType == SearchType.from || fragment.searchType == SearchType.to || fragment.searchType == SearchType.extra)) {
                MessageDialogs.closeMessage();
                final Intent intent = getIntent();
                intent.putExtra("searchResult", new LocationResult(searchDetail));
                setResult(RESULT_OK, intent);
                finish();
            } else {
                if (fragment.searchType == SearchType.home || fragment.isHomeClick) {
                    saveHomeAddress(searchDetail);
                } else {
                    saveFrequentAddress(searchDetail);
                }
            }
        } else {
            // A null detail leaves nothing to return or save, so only a toast is shown.
            MessageDialogs.showToast(this, R.string.google_location_error, false);
        }
    }

    //最近设置的地点监听
    @Subscribe
    public void onItemRecentLocationClick(Location2 location2) {
        // A recent location is already resolved, so it goes straight back to the caller; a null
        // event is ignored.
        if (location2 != null) {
            Intent intent = getIntent();
            intent.putExtra("searchResult", new LocationResult(location2));
            intent.putExtra("searchAddress", location2.getAddress());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Subscribe
    public void onErrorNetwork(NetworkErrorEvent error) {
        // Clears the pending-removal flag so a later server reply is treated as an add or edit
        // rather than a delete.
        SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
        fragment.isRemove = false;
    }

    //设置首页地址
    @Subscribe
    public void onEditProfileAddress(ProfileAddressEvent profileEvent) {
        // Handles the server's reply to editProfileAddressPax; any return code other than 1 counts
        // as failure.
        MessageDialogs.closeMessage();
        if (edtSearch != null) {
            edtSearch.setText("");
            edtSearch.clearFocus();
        }
        if (profileEvent.getReturnCode() != 1) {
            MessageDialogs.showToast(SearchLocationActivity.this, R.string.remove_failed, false);
        } else {
            SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
            // isRemove separates a delete reply from a save reply. On the home and frequent
            // screens the session copy is updated and the screen closes with the type. From a trip
            // search the screen stays open and only the matching row is refreshed.
            if (fragment.isRemove) {
                fragment.isRemove = false;

                switch (fragment.searchType) {
                    case home:
                        SessionManager.getInstance(this).deleteHome();
                        Intent intent = new Intent();
                        intent.putExtra("searchType", fragment.searchType);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case frequent:
                        SessionManager.getInstance(this).deleteFrequent();
                        intent = new Intent();
                        intent.putExtra("searchType", fragment.searchType);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    default:
                        resetSearchView();
                        if (fragment.isHomeClick) {
                            SessionManager.getInstance(this).deleteHome();
                            fragment.updateHomeAddressView(null);
                        } else {
                            SessionManager.getInstance(this).deleteFrequent();
                            fragment.updateFrequentAddressView(null);
                        }
                }
            } else {
                switch (fragment.searchType) {
                    case home:
                        //add or edit home
                        if (searchDetail != null) {
                            SessionManager.getInstance(this).addHome(searchDetail);
                            Intent intent = new Intent();
                            intent.putExtra("searchAddress", searchDetail.getAddress());
                            intent.putExtra("searchType", fragment.searchType);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    case frequent:
                        //add or edit frequent
                        if (searchDetail != null) {
                            SessionManager.getInstance(this).addFrequent(searchDetail);
                            Intent intent = new Intent();
                            intent.putExtra("searchAddress", searchDetail.getAddress());
                            intent.putExtra("searchType", fragment.searchType);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        break;
                    default:
                        resetSearchView();
                        if (searchDetail != null) {
                            if (fragment.isHomeClick) {
                                SessionManager.getInstance(this).addHome(searchDetail);
                                fragment.updateHomeAddressView(searchDetail.getAddress());
                            } else {
                                SessionManager.getInstance(this).addFrequent(searchDetail);
                                fragment.updateFrequentAddressView(searchDetail.getAddress());
                            }
                        }
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Any failure while setting up the menu is logged and swallowed, so the method still
            // returns normally. The switch item shows only when third-party locations are enabled.
            // The keyboard is opened through post, after the search box is laid out.
            getMenuInflater().inflate(R.menu.action_search_location, menu);
            switchLocationItem = menu.findItem(R.id.action_switch_location);
            switchLocationItem.setVisible(SessionManager.getInstance(this).is3rdLocation());
            updateSearchHint();
            edtSearch.post(new SoftInputRunnable(edtSearch, true));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The hint follows useGoogleSearch, so this must be called after every change to that flag.
     */
    private void updateSearchHint() {
        if (useGoogleSearch) {
            edtSearch.setHint(R.string.search_from_gg);
        } else {
            edtSearch.setHint(R.string.search_from_3rd);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_switch_location:
                // Switching the source cancels any pending timer and reschedules the last searched
                // text, so results from the new source come after the usual delay.
                useGoogleSearch = !useGoogleSearch;
                // The icon shows the source that the next tap switches to.
                switchLocationItem.setIcon(useGoogleSearch ? R.drawable.ic_scroll : R.drawable.ic_google);
                if (searchDisposable != null && !searchDisposable.isDisposed()) {
                    searchDisposable.dispose();
                }
                searchDisposable = scheduleSearch(lastSearchText);
                updateSearchHint();
                break;
            case android.R.id.home: // 用户按下左上角返回键
                // When the fragment's currentView is 1 or 2, Up resets it to view 0 instead of
                // leaving; from view 0 the screen closes with RESULT_CANCELED.
                SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
                if (fragment.currentView == 2 || fragment.currentView == 1) resetSearchView();
                else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return true;
        }
        // Other items are left unhandled by returning false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same rule as the Up button in onOptionsItemSelected.
        SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
        if (fragment.currentView == 2 || fragment.currentView == 1) resetSearchView();
        else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void resetSearchView() {
        // Puts the fragment back on view 0: home row and history shown, history reloaded, remove
        // button hidden. Clearing the text also fires onSearchChange, and its empty keyword makes
        // the scheduled search do nothing. The keyboard is hidden after layout.
        SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
        fragment.llHomeAddress.setVisibility(View.VISIBLE);
        fragment.tvHistory.setVisibility(View.VISIBLE);
        fragment.setAdapterHistory();
        fragment.btnRemoveAddress.setVisibility(View.GONE);
        fragment.currentView = 0;
        updateSearchHint();
        edtSearch.setText("");
        edtSearch.post(new SoftInputRunnable(edtSearch, false));
    }

    @OnTextChanged(value = R.id.edtSearch)
    void onSearchChange(CharSequence keyword) {
        // Called for every text change and on tab selection; the clear icon shows only for
        // non-empty text.
        mIClearSearch.setVisibility(!TextUtils.isEmpty(keyword) ? View.VISIBLE : View.GONE);
        // Disposing the previous timer before scheduling keeps a single pending search, so typing
        // "taxi" quickly sends one query, not four.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchDisposable = scheduleSearch(keyword.toString());
    }

    @OnClick(R.id.search_clear)
    void onClearSearch() {
        // Clearing passes through the text watcher, so onSearchChange hides the icon and cancels
        // the pending search.
        edtSearch.getText().clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveHomeAddress(Location2 location) {
        // Sends the place as kind 0 (home) over the socket with a progress dialog open.
        // onEditProfileAddress closes the dialog and handles the reply.
        MessageDialogs.showProgress(SearchLocationActivity.this);
        JSONObject jsonObject = JsonRequests.getJSONUpdateHomeAddress(0, location.getAddress(), location.getZipCode(),
                "", location.getCity(), false, location.getGeo()[1], location.getGeo()[0]);
        SocketRequest socketRequest = new SocketRequest(jsonObject, "editProfileAddressPax");
        callSocket(socketRequest);
    }

    private void saveFrequentAddress(Location2 location) {
        // Same request with kind 1 for the frequent address; the two save methods differ only in
        // that value.
        MessageDialogs.showProgress(SearchLocationActivity.this);
        JSONObject jsonObject = JsonRequests.getJSONUpdateHomeAddress(1, location.getAddress(), location.getZipCode(),
                "", location.getCity(), false, location.getGeo()[1], location.getGeo()[0]);
        SocketRequest socketRequest = new SocketRequest(jsonObject, "editProfileAddressPax");
        callSocket(socketRequest);
    }

    private void searchThirdParty(String key) {
        // Sends the raw keyword, not the trimmed lower-case form, as "str". The answer arrives as
        // a PlaceThirdPartyResponse in onPlace3rdResponse.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("str", key);
            SocketRequest socketRequest = new SocketRequest(jsonObject, "search3rdLocation");
            callSocket(socketRequest);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    @Subscribe
    public void onPlace3rdResponse(PlaceThirdPartyResponse response) {
        MessageDialogs.closeMessage();
        List<SearchLocation> list = response.getRdLocations();
        // A null or empty list shows a toast; otherwise the fragment shows the results against
        // lastSearchText.
        if (list == null || list.isEmpty()) {
            MessageDialogs.showToast(this, R.string.no_result_found, false);
        } else {
            SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
            fragment.updateViewPlace3rd(list, lastSearchText);
        }
    }

    // Debounces the search: runs it 1500 ms after the last call
    Disposable scheduleSearch(String keyword) {
        // Returns the timer's Disposable so callers can cancel it. Errors go to onSearchError,
        // which ignores them.
        return Observable.timer(1500L, TimeUnit.MILLISECONDS)
                .compose(SchedulerTransformer.apply())
                .subscribe(time -> onSearchDelayed(keyword, time), SearchLocationActivity::onSearchError);
    }

    /**
     * The timer value is unused; only the captured keyword matters.
     */
    private void onSearchDelayed(String keyword, Long time) throws IOException {
        performSearch(keyword);
    }

    private static void onSearchError(Throwable error) {

    }

    @Override
    public void onDestroy() {
        // a search still pending would run on the closed screen
        if (searchDisposable != null) searchDisposable.dispose();
        super.onDestroy();
    }

    private void performSearch(String keyword) throws IOException {
        // Empty text, including the text cleared by a reset, starts no request.
        if (TextUtils.isEmpty(keyword)) return;
        final SearchLocationFragment fragment = getCurrentFragment(mViewPager.getCurrentItem());
        // Stored before the request so callbacks and tab changes compare against the normalized
        // text; "  Airport " becomes "airport".
        lastSearchText = keyword.toLowerCase().trim();
        Location location = LocationProvider.getInstance(this).getLastKnowLocation();
        // With no known fix, the bias point is 0,0 so the request still goes out.
        if (location == null) {
            location = new Location("");
            location.setLatitude(0);
            location.setLongitude(0);
        }
        if (useGoogleSearch) {
            // Formatted as "lat,lng", for example 10.5,106.7.
            String locationStr = String.format("%s,%s", location.getLatitude(), location.getLongitude());
            MessageDialogs.showProgress(SearchLocationActivity.this);
            getPlacesClient().autocomplete(lastSearchText, sessionToken.toUrlValue(), locationStr, new PlacesCallback() {
                @Override
                public void onResponse(PlacesResponse response) {
                    MessageDialogs.closeMessage();
                    // The callback updates the fragment captured when the search started.
                    ArrayList<AutocompleteItem> items = ((AutocompleteResponse) response).getAutocompleteList();
                    fragment.updateViewPlace(items, lastSearchText);
                }

                @Override
                public void onFailure(String message) {
                    MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
                }

                @Override
                public void onAuthError() {
                    // Dropping the client makes getPlacesClient build a new one on the next
                    // request, reading the token map again.
                    placesApi = null;
                    getMapToken(); //update token if error
                    MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
                }

                @Override
                public void onNetworkError() {
                    MessageDialogs.showToast(SearchLocationActivity.this, R.string.error_connection, false);
                }
            });
        } else {
            MessageDialogs.showProgress(SearchLocationActivity.this);
            // Uses the keyword as typed; the reply is handled in onPlace3rdResponse.
            searchThirdParty(keyword);
        }
    }

    private void fetchPlaceDetail(String placeId) throws IOException {
        MessageDialogs.showProgress(SearchLocationActivity.this);
        // A detail that is null, or whose address equals its vicinity, is resolved again by place
        // id through geocodeAddress; otherwise it goes straight to onPlaceDetail.
        getPlacesClient().detail(placeId, sessionToken.toUrlValue(), new PlacesCallback() {
            @Override
            public void onResponse(PlacesResponse response) throws IOException {
                PlaceDetailResponse detailResponse = (PlaceDetailResponse) response;
                Location2 searchDetail = detailResponse.getSearchDetail();
                if (searchDetail == null || searchDetail.getAddress().equals(searchDetail.getVicinity())) {
                    //get by geocode API when the detail has no usable address
                    geocodeAddress(placeId);
                } else {
                    onPlaceDetail(detailResponse);
                }
            }

            @Override
            public void onFailure(String message) {
                MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
            }

            @Override
            public void onAuthError() {
                placesApi = null;
                getMapToken(); //update token if error
                MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
            }

            @Override
            public void onNetworkError() {
                MessageDialogs.showToast(SearchLocationActivity.this, R.string.error_connection, false);
            }
        });
    }

    private void geocodeAddress(String placeId) throws IOException {
        // The last step of the lookup. Its response always goes to onPlaceDetail, which also
        // handles a null detail.
        getPlacesClient().geocodeDetail(placeId, sessionToken.toUrlValue(), new PlacesCallback() {
            @Override
            public void onResponse(PlacesResponse response) {
                onPlaceDetail((PlaceDetailResponse) response);
            }

            @Override
            public void onFailure(String message) {
                MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.google_location_error) + "(" + message + ")", false);
            }

            @Override
            public void onAuthError() {
                placesApi = null;
                getMapToken(); //update token if error
                MessageDialogs.showToast(SearchLocationActivity.this, getString(R.string.error_connection) + "401", false);
            }

            @Override
            public void onNetworkError() {
                MessageDialogs.showToast(SearchLocationActivity.this, R.string.error_connection, false);
            }
        });
    }

    /**
     * Runs through View.post, so the keyboard is shown or hidden after the view is laid out;
     * hiding also clears the view's focus.
     */
    class SoftInputRunnable implements Runnable {

        private final View targetView;
        private final boolean showKeyboard;

        private SoftInputRunnable(View targetView, boolean showKeyboard) {
            this.targetView = targetView;
            this.showKeyboard = showKeyboard;
        }

        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (showKeyboard) {
                    imm.showSoftInput(targetView, 0);
                } else {
                    imm.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
                    targetView.clearFocus();
                }
            }
        }
    }

    private PlacesApiClient getPlacesClient() {
        // The client is built once with server location, fleet id, token map and keys. It is kept
        // until an auth error clears placesApi.
        if (placesApi == null) {
            placesApi = new PlacesApiClient(
                    LocationProvider.getInstance(this).isInChina(),
                    DeviceDbHelper.getInstance(this).getServerLocation(),
                    DeviceDbHelper.getInstance(this).getFleetId(),
                    DeviceDbHelper.getInstance(this).getTokenMap(),
                    "android_v3_client",
                    getGoogleKeysWithDefaults()
            );
        }
        return placesApi;
    }

    private boolean isGoogleTab(int position) {
        return position == 0;
    }
}
