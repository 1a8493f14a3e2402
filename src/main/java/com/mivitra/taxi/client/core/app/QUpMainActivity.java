/*
 * Hosts the navigation drawer and swaps the main screen fragment inside content_frame. setUpDrawer
 * fills the drawer with items keyed by id. Drawer taps (OnItemClick) and bus events
 * (updateFragment) each map an id to a fragment and record the chosen row in currentMenu, which
 * also stops the row already shown from being reloaded. Sign out sends a logout socket request
 * instead of opening a fragment, and its outcome comes back as SignOutResponse or
 * NetworkErrorEvent. ActionBarEvent switches the toolbar between the drawer icon and the back
 * arrow, and onBackPressed returns to the book screen.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.taxi.client.core.menu.MenuAdapter;
import com.mivitra.taxi.client.feature.about.AboutFragment;
import com.mivitra.taxi.client.feature.inbox.InboxFragment;
import com.mivitra.taxi.client.feature.mybook.MyBookActivity;
import com.mivitra.taxi.client.feature.payment.CardManagerFragment;
import com.mivitra.taxi.client.feature.profile.ProfileFragment;
import com.mivitra.taxi.client.feature.promo.PromoFragment;
import com.mivitra.taxi.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxi.client.feature.refer.ReferFragment;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.taxi.client.feature.trip.NewBookFragment;
import com.mivitra.xcar.R;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import unnamed.SignOutResponse;
import unnamed.InboxUpdateEvent;
import unnamed.ActionBarEvent;
import unnamed.BaseActivity;
import unnamed.NavigationEvent;
import unnamed.SocketRequest;
import unnamed.SessionManager;
import unnamed.DrawerMenuItem;
import unnamed.InboxMessage;
import unnamed.NetworkErrorEvent;

public class QUpMainActivity extends BaseActivity {

	@Inject
	ActionBar actionBar;
	@BindView(R.id.left_drawer) ListView mDrawerList;
	@BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;
	@BindView(R.id.drawer_left) RelativeLayout mDrawerLeft;

	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Drawer position of the content now shown, or -1 before anything is selected; it is saved
	 * across recreation under the key currentMenu.
	 */
	private int currentMenu = -1;

	@Override
	public int getLayoutId() {
		return R.layout.book_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Menu adapter and drawerToggle are created in setUpDrawer below; later handlers
		// assume both exist.
		startServiceIfNeeded();

		setUpDrawer();
		if (savedInstanceState != null) {
			// The drawer adapter has just been rebuilt by setUpDrawer, so only the saved
			// selection index is restored; the fragment manager restores the content itself.
			currentMenu = savedInstanceState.getInt("currentMenu", 0);
		} else {
			// On a fresh start, a NavigationEvent passed under the event extra picks the first
			// screen; without one, the book row is opened.
			NavigationEvent event = (NavigationEvent) getIntent()
					.getSerializableExtra("event");
			if (event != null) {
				updateFragment(event);
			} else {
                try {
                    // setUpDrawer adds the book item (id 2) first, so this lookup normally yields
                    // row 0; an exception from the lookup or the click is swallowed and no row
                    // gets selected.
                    MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
                    int position = adapter.getPositionById(2);
                    OnItemClick(position);  // book
                } catch (Exception ex) {}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written before super so it lands in the same bundle that onCreate reads back after
		// recreation.
		outState.putInt("currentMenu", currentMenu);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Handles navigation requests delivered to an instance that is already running, using the
		// same event extra as onCreate.
		NavigationEvent event = (NavigationEvent) intent.getSerializableExtra("event");
		if (event != null)
			updateFragment(event);
	}

	private void closeDrawers() {
		mDrawerLayout.closeDrawers();
	}

	@OnItemClick(R.id.left_drawer)
	void OnItemClick(final int position) {
		// The drawer is closed on every tap, including a tap on the row already shown.
		runOnReady(this::closeDrawers);
		// Apart from closing the drawer, tapping the current row does nothing, so the shown
		// fragment is not rebuilt.
		if (position != currentMenu) {
			DrawerMenuItem item = (DrawerMenuItem) mDrawerList.getAdapter().getItem(position);
			Fragment fragment = null;
			// Switches on the item id, not the position; setUpDrawer fixes the order, so for
			// example position 4 holds id 9 (promo).
			switch (item.getId()) {
			case 0: // profile
				fragment = new ProfileFragment();
				break;
			case 1: // credit card
				fragment = new CardManagerFragment();
				break;
			case 2: // book
				fragment = new NewBookFragment();
				break;
			case 3: // my book
				fragment = new MyBookActivity();
				Bundle bundle = new Bundle();
				// The drawer row always opens type 0, while updateFragment can also open type 1.
				bundle.putInt("type", 0);
				fragment.setArguments(bundle);
				break;
			case 4: // receipt
				fragment = new ReceiptFragment();
				break;
			case 5: // refer & earn
				fragment = new ReferFragment();
				break;
			case 6: // inbox
				fragment = new InboxFragment();
				fragment.setArguments(new Bundle());
				break;
			case 7: // about us
				fragment = new AboutFragment();
				break;
			case 8: // sign out
				// Sign out builds no fragment, so currentMenu stays on the previous row and the
				// outcome arrives later through onSignOutResponse or onErrorNetwork.
				SocketRequest request = new SocketRequest("logout");
				request.setMode(5);
				callSocket(request);
				break;
            case 9: // promo
                fragment = new PromoFragment();
                break;
			}

			// Selection state changes at once, but the fragment transaction itself is passed
			// through runOnReady.
			if (fragment != null) {
				currentMenu = position;
				mDrawerList.setSelection(currentMenu);
				mDrawerList.setItemChecked(currentMenu, true);
				drawerToggle.setDrawerIndicatorEnabled(true);
				final Fragment selected = fragment;
				runOnReady(() -> swapContentFragment(selected));
			}
		}
	}

	private void swapContentFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	@Subscribe
	public void onSignOutResponse(SignOutResponse event) {
		// After a logout reply, opens the sign in screen and finishes this activity.
		startActivityClearTop(SignInActivity.class);
		finish();
	}

	@Subscribe
	public void onErrorNetwork(NetworkErrorEvent event) {
		String action = event.getAction();
		// Only a failed logout is handled here: the drawer highlight and indicator are set back to
		// the row in currentMenu, which the sign out tap left unchanged.
		if ("logout".equals(action)) {
			mDrawerList.setSelection(currentMenu);
			mDrawerList.setItemChecked(currentMenu, true);
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// drawerToggle exists at this point because setUpDrawer ran during onCreate.
		drawerToggle.syncState();
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		drawerToggle.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * While the back arrow is active (ActionBarEvent 0), the toggle is skipped, so a home tap
	 * falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		return (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle
				.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	/**
	 * Rewrites the title of row 0, which setUpDrawer makes the book entry, from the session home
	 * heading. An empty heading falls back to the menu_book string; a set heading is stored as
	 * text with title resource 0.
	 */
	public void updateMenu() {
		String homeHeading = SessionManager.getInstance(this).getHomeHeading();
		if (TextUtils.isEmpty(homeHeading)) {
			((MenuAdapter) mDrawerList.getAdapter()).getItem(0).setmTitleStr(getString(R.string.menu_book));
			((MenuAdapter) mDrawerList.getAdapter()).getItem(0).setmTitle(R.string.menu_book);
		} else {
			((MenuAdapter) mDrawerList.getAdapter()).getItem(0).setmTitleStr(homeHeading);
			((MenuAdapter) mDrawerList.getAdapter()).getItem(0).setmTitle(0);
		}
		((MenuAdapter) mDrawerList.getAdapter()).notifyDataSetChanged();
	}

    /**
     * Builds the drawer menu and the drawer toggle. The position to id order set here is relied
     * on by every getPositionById call.
     */
    private void setUpDrawer() {
		// Built fresh on each call, so the first item reflects the current session heading;
		// updateMenu later edits that row in place.
		MenuAdapter adapter = new MenuAdapter(this);
		String homeHeading = SessionManager.getInstance(this).getHomeHeading();
		// The book item goes first under either title, and updateMenu relies on that.
		if (TextUtils.isEmpty(homeHeading)) {
			adapter.add(new DrawerMenuItem(2, R.string.menu_book, R.drawable.menu_newbook));
		} else {
			adapter.add(new DrawerMenuItem(2, homeHeading, R.drawable.menu_newbook));
		}
		adapter.add(new DrawerMenuItem(0, R.string.menu_profile, R.drawable.menu_profile));
		adapter.add(new DrawerMenuItem(1, R.string.menu_card_manager, R.drawable.menu_payment));
		adapter.add(new DrawerMenuItem(3, R.string.menu_my_book, R.drawable.menu_mybooking));
		adapter.add(new DrawerMenuItem(9, R.string.menu_promo, R.drawable.menu_promo));
		adapter.add(new DrawerMenuItem(4, R.string.menu_receipt, R.drawable.menu_receipt));
		adapter.add(new DrawerMenuItem(5, R.string.menu_refer_friends, R.drawable.menu_refer));
		adapter.add(new DrawerMenuItem(6, R.string.menu_inbox, R.drawable.menu_inbox));
		adapter.add(new DrawerMenuItem(7, R.string.menu_about, R.drawable.menu_about));
		// Id 8 is sign out, which OnItemClick handles without a fragment.
		adapter.add(new DrawerMenuItem(8, R.string.exit, R.drawable.menu_exit));

		mDrawerList.setAdapter(adapter);

		drawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		toolbar, R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close) {
			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard once the drawer has fully opened, using the drawer
				// view's window token.
				inputManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
			}
		};
		// While the drawer indicator is off, toolbar navigation taps come here; posting
		// ActionBarEvent 1 makes updateActionBar switch the drawer indicator back on.
		drawerToggle.setToolbarNavigationClickListener(this::onToolbarNavigationClick);
		mDrawerLayout.addDrawerListener(drawerToggle);

		// The injected action bar may be null, so the home button is configured only when one is
		// present.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	private void onToolbarNavigationClick(View view) {
		bus.post(new ActionBarEvent(1));
	}

	@Subscribe
	public void updateFragment(NavigationEvent event) {
		runOnReady(this::closeDrawers);
		int position = -1;
		Fragment fragment = null;
		// Each action maps to a drawer id, and the position is looked up by that id so the
		// highlight matches the row for the screen. An unknown action leaves fragment null, and
		// nothing changes apart from closing the drawer.
		switch (event.getAction()) {
		case 1: // inbox
            position = ((MenuAdapter) mDrawerList.getAdapter())
                    .getPositionById(6);
			// For action 1 the event model must be an InboxMessage; the fragment receives it under
			// the key NewInbox.
			InboxMessage inbox = (InboxMessage) event.getModel();
			fragment = new InboxFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("NewInbox", inbox);
			fragment.setArguments(bundle);
			break;
		case 2: // book detail
            position = ((MenuAdapter) mDrawerList.getAdapter())
                    .getPositionById(3);
			// For action 2 the model must be a non-null Boolean: true opens type 1, and false
			// opens type 0, the same type the drawer row uses.
			int type = ((boolean) event.getModel() ? 1: 0);
			fragment = new MyBookActivity();
			Bundle type_bundle = new Bundle();
			type_bundle.putInt("type", type);
			fragment.setArguments(type_bundle);
			break;
		case 3: // new book
            position = ((MenuAdapter) mDrawerList.getAdapter()).getPositionById(2);
			fragment = new NewBookFragment();
			break;
        case 4: // receipt
            position = ((MenuAdapter) mDrawerList.getAdapter())
                    .getPositionById(4);
            fragment = new ReceiptFragment();
            break;
		}
		// If the target row is already current, nothing is replaced; for example, an inbox event
		// while the inbox is shown keeps the existing fragment and its arguments.
		if (fragment != null && position != currentMenu) {
			currentMenu = position;
			mDrawerList.setSelection(currentMenu);
			mDrawerList.setItemChecked(currentMenu, true);
			drawerToggle.setDrawerIndicatorEnabled(true);
			final Fragment selected = fragment;
			runOnReady(() -> replaceContentFragment(selected));
		}
	}

	private void replaceContentFragment(Fragment fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
	}

	@Subscribe
	public void updateActionBar(ActionBarEvent event) {
		// Action 0 shows the back arrow in place of the drawer icon, and action 1 restores the
		// drawer icon; any other value only resyncs.
		switch (event.getAction()) {
		case 0: // back
			drawerToggle.setDrawerIndicatorEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			break;
		case 1: // slide menu
			drawerToggle.setDrawerIndicatorEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			break;
		}
		drawerToggle.syncState();
	}

	@Subscribe
	public void updateInboxNumBer(InboxUpdateEvent event) {
		MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
		// The adapter is null until setUpDrawer runs; once it exists, its rows are redrawn.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// When the drawer is open, back only closes it and restores the drawer indicator.
		if (mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
			mDrawerLayout.closeDrawers();
			bus.post(new ActionBarEvent(1));
		} else {
			Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// On the book screen, or with no content fragment, back does the default action; every
			// other screen returns to the book row.
			if (f == null || f instanceof NewBookFragment) {
				super.onBackPressed();
			} else if (f instanceof InboxFragment) {
				InboxFragment inboxFragment = (InboxFragment) f;
				// An inbox that is showing a web view steps back inside the fragment first.
				if (inboxFragment.isShowWebview()) {
					inboxFragment.onBack();
					bus.post(new ActionBarEvent(1));
					return;
				}
				MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
				int position = adapter.getPositionById(2);
				// The book row is found by id 2, so this works wherever that row sits in the list.
				OnItemClick(position);
			} else {
				MenuAdapter adapter = (MenuAdapter) mDrawerList.getAdapter();
				int position = adapter.getPositionById(2);
				OnItemClick(position);  // book
			}
		}
	}

}
