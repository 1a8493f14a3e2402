/*
 * Loads the card list from the server, then shows it as one or two CardFragment pages in a
 * ViewPager. When several gateways are enabled, the request carries the device location; otherwise
 * it carries none. A switch event repeats the request. The pager is built only after a
 * CardListResponse with code 1 arrives and supplies the ZoneGateway, whose cross-zone flag sets
 * the page count and whether the tabs show. Each page is a CardFragment that also reloads its own
 * cards on the same list response.
 */
package com.mivitra.taxi.client.feature.payment;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseFragment;
import unnamed.CardListResponse;
import unnamed.GatewayConfig;
import unnamed.MessageDialogs;
import unnamed.SessionManager;
import unnamed.SocketRequest;
import unnamed.SwitchedToBblEvent;

/**
 * CardManagerFragment:
 * shows the card list in one page, or in two pages (home and affiliation) when cross-zone cards are allowed
 */
public class CardManagerFragment extends BaseFragment {

    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;

    /**
     * Null until the first successful list reply, and the pager adapter reads it, so setupPager
     * must not run before that reply.
     */
    private GatewayConfig.ZoneGateway addCard;

    @Override
    public int getLayoutId() {
        return R.layout.pager_view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the base class to inflate the layout from getLayoutId.
        assert view != null;

        // With multiple gateways, the request waits for a location and sends it as geo; otherwise
        // it goes out at once without one.
        if (SessionManager.getInstance(getActivity()).isMultiGateway()) {
            requestLocation(location -> loadCardsAt(location));
        } else {
            requestCardList(null);
        }

        return view;
    }

    private void loadCardsAt(Location location) {
        requestCardList(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tabs stay hidden until setupPager knows the page count.
        mPagerTabStrip.setVisibility(View.GONE);
        setToolbarTitle(R.string.menu_card_manager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestCardList(@Nullable LatLng location) {
        JSONObject data = new JSONObject();
        if (location != null) {
            JSONArray jsonArray = new JSONArray();
            try {
                // Longitude goes first, then latitude; for example, latitude 10.5 and longitude
                // 106.7 are sent as [106.7, 10.5].
                jsonArray.put(location.longitude);
                jsonArray.put(location.latitude);
                data.put("geo", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A detached fragment sends nothing and shows no progress.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // This progress is closed in onGetListCardResponse.
        MessageDialogs.showProgress(activity);
        sendSocketRequest(new SocketRequest(data, "getListCard"));
    }

    @Subscribe
    public void switchedToBBL(SwitchedToBblEvent event) {
        // Same branching as in onCreateView; the reply to this new request rebuilds the pager.
        if (SessionManager.getInstance(getActivity()).isMultiGateway()) {
            requestLocation(location -> requestCardListAt(location));
        } else {
            requestCardList(null);
        }
    }

    private void requestCardListAt(Location location) {
        requestCardList(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * One page per zone. Position 0 holds home cards and position 1 holds cross-zone cards. A new
     * adapter removes the pages of the one before and builds its own from getItem.
     */
    class CardPagerAdapter extends FragmentStatePagerAdapter {

        private FragmentManager fragmentManager;
        /**
         * Tag of each page fragment created, one entry per position.
         */
        private SparseArray<String> tagsByPosition;

        CardPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            tagsByPosition = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Position 1 is the cross-zone page; both pages share the same gateway settings.
            return CardFragment.newInstance(position == 1, addCard);
        }

        @Override
        public int getCount() {
            // Example: a ZoneGateway whose isCrossZone is false gives one page, the home list.
            return addCard.isCrossZone() ? 2 : 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Records each page fragment's tag, keyed by position.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                String tag = ((Fragment) object).getTag();
                tagsByPosition.put(position, tag);
            }
            return object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.card_home);
                case 1:
                    return getString(R.string.affiliation);
                default:
                    // Any position past 1 falls back to the home title.
                    return getString(R.string.card_home);
            }
        }
    }

    private void setupPager() {
        // The child fragment manager makes the page fragments belong to this fragment.
        final CardPagerAdapter adapter = new CardPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager already links tabs and pager; the listener below also moves the pager
        // when a tab is selected.
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The tabs show only when there is more than one page.
        mPagerTabStrip.setVisibility(adapter.getCount() >= 2 ? View.VISIBLE : View.GONE);

        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        // Each rebuild returns to the home page.
        mViewPager.setCurrentItem(0);
    }

    @Subscribe
    public void onGetListCardResponse(CardListResponse event) {
        // Closes the progress whatever the return code.
        MessageDialogs.closeMessage();
        if (1 == event.getReturnCode()) {
            // Each successful reply replaces addCard and builds a fresh adapter, so a later reply,
            // such as one after a switch, rebuilds the pages with the new settings.
            addCard = event.getAddCard();
            setupPager();
        }
    }
}
