/*
 * A fragment holding a two-page ViewPager of MyBookFragment pages with tabs titled "now" and
 * reservation. The starting tab comes from the "type" argument and is tracked in selectedTab. Otto
 * events are sent to pages found through the adapter: a BookUpdateEvent goes to every page created
 * so far, and a BookListResponse only to the selected page. The adapter records each page's
 * fragment tag when it is instantiated, so pages can be looked up later through the child
 * FragmentManager.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import unnamed.BaseFragment;
import unnamed.BookListResponse;
import unnamed.BookUpdateEvent;

public class MyBookActivity extends BaseFragment {

    @BindView(R.id.pager)
    ViewPager mViewPager;
    @BindView(R.id.pagerTabStrip)
    TabLayout mPagerTabStrip;
    /**
     * Index of the current tab, 0 or 1. It is passed to each new page and decides which page
     * receives list responses.
     */
    private int selectedTab;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.menu_my_book);
        Bundle b = getArguments();
        if (b != null) {
            // With no "type" argument the first tab is used.
            selectedTab = b.getInt("type", 0);
        }
        setupViewPager();
    }

    @Subscribe
    public void onUpdateBook(BookUpdateEvent event) {
        // The adapter is null until setupViewPager runs, so events that arrive earlier are
        // dropped.
        MyBookPagerAdapter pagerAdapter = (MyBookPagerAdapter) mViewPager.getAdapter();
        if (pagerAdapter != null) {
            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                MyBookFragment fragment = (MyBookFragment) pagerAdapter.getFragmentAt(index);
                // Pages not yet instantiated come back null and are skipped, so they miss this
                // update.
                if (fragment != null) {
                    fragment.onBookUpdated(event.getBook());
                }
            }
        }
    }

    @Subscribe
    public void onListBookResponse(BookListResponse response) {
        MyBookPagerAdapter pagerAdapter = (MyBookPagerAdapter) mViewPager.getAdapter();
        if (pagerAdapter != null) {
            // Only the selected page gets the loaded list; the other page keeps its data.
            MyBookFragment fragment = (MyBookFragment) pagerAdapter.getFragmentAt(selectedTab);
            if (fragment != null) {
                fragment.onBooksLoaded(response.getBooks());
            }
        }
    }

    private void setupViewPager() {
        MyBookPagerAdapter adapter = new MyBookPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // Tabs are built from getPageTitle, giving one tab per adapter page.
        mPagerTabStrip.setupWithViewPager(mViewPager);
        mPagerTabStrip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager and reloads the page that tab shows.
                selectedTab = tab.getPosition();
                mViewPager.setCurrentItem(selectedTab);
                MyBookPagerAdapter pagerAdapter = (MyBookPagerAdapter) mViewPager.getAdapter();
                if (pagerAdapter != null) {
                    MyBookFragment fragment = (MyBookFragment) pagerAdapter.getFragmentAt(selectedTab);
                    if (fragment != null) {
                        fragment.reload();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Keeps the tab indicator in step when the user swipes between pages.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mPagerTabStrip));
        // Applies the starting tab from the arguments after both listeners are attached.
        mViewPager.setCurrentItem(selectedTab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.pager_view;
    }

    class MyBookPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        /**
         * Maps a page position to the fragment tag recorded in instantiateItem.
         */
        private SparseArray<String> fragmentTags;

        MyBookPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position; the page receives
            // selectedTab as it stood at that moment.
            return MyBookFragment.newInstance(position, selectedTab);
        }

        @Override
        @NonNull
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment restored from the FragmentManager or a new one from
            // getItem. Recording the tag in both cases lets getFragmentAt find restored pages too.
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            // A position never instantiated has no tag and yields null.
            if (TextUtils.isEmpty(tag)) {
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is "now"; every other position is the reservation title.
            if (position == 0) {
                return getString(R.string.now);
            } else {
                return getString(R.string.my_book_reservation);
            }
        }

        @Override
        public int getCount() {
            // Two pages, positions 0 and 1, matching the titles above.
            return 2;
        }
    }
}
