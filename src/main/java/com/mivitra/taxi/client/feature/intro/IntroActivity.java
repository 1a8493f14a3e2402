/*
 * Runs a seven-page intro carousel and, when it ends, records that it was seen and opens the
 * fleet-code or sign-in screen. onCreate builds the seven tab indicators, attaches the pager
 * adapter and starts a repeating idle task. Each page change resets the idle time, moves the tab
 * indicator and updates which of the back, skip and next buttons show and what next says. Next,
 * back and the idle task move the pager. Next from the last page, or skip, calls finishIntro,
 * which stores the IS_SKIP flag that SplashActivity reads to bypass the intro on later launches.
 */
package com.mivitra.taxi.client.feature.intro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxi.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxi.client.feature.signin.SignInActivity;
import com.mivitra.xcar.R;

import java.util.Date;

import unnamed.BaseActivity;
import unnamed.DeviceDbHelper;
import unnamed.IntroPagerAdapter;

public class IntroActivity extends BaseActivity {
    @BindView(R.id.pagerIntro)
    ViewPager mViewPager;
    @BindView(R.id.rlMain)
    RelativeLayout main;
    @BindView(android.R.id.tabhost)
    TabHost mTabHost;
    @BindView(R.id.imvBackground)
    ImageView imvBackground;
    /**
     * Time of the last page change or tap, compared with the clock on each idle run. A tap 3000 ms
     * after a run sets the threshold to 10000 ms, so the run at 7000 ms does nothing and the run
     * at 14000 ms advances.
     */
    private Date lastInteraction;
    // Moves to the next page once the user has been idle for the interval, except on the last page
    private final Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            int currentPage = mViewPager.getCurrentItem();

            // Page 6 is the last of seven, so the idle task never ends the intro by itself; only
            // next or skip do.
            if (lastInteraction.getTime() + 7000L < new Date().getTime() &&
                    currentPage != 6) {
                onNextClick();
            }

            // Reposts itself every 7000 ms until onPause removes it (onResume posts it again); on
            // the last page it keeps polling without advancing.
            mViewPager.postDelayed(this, 7000L);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.intro_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTabs();
        setupPager();
        startAutoAdvance();
        if (!"xcar".equals("moovn") && !"xcar".equals("yve") && !"xcar".equals("moovnstanzania") && !"xcar".equals("mom")) {
            imvBackground.setImageResource(R.drawable.intro_background);
        } else {
            imvBackground.setImageResource(R.drawable.background_second);
        }
    }

    private void setupPager() {
        mViewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // Swipes and setCurrentItem calls both reach onPageSelected, so the button state and the
        // tab indicator follow the pager however it moved.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Restart the idle timer whenever a page becomes selected
                lastInteraction = new Date();
                updateNavigation(i);
                mTabHost.setCurrentTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        updateNavigation(0);
    }

    private void startAutoAdvance() {
        lastInteraction = new Date();
        mViewPager.setCurrentItem(0);
        mViewPager.postDelayed(autoAdvanceTask, 7000L);
    }

    private void setupTabs() {
        mTabHost.setup();
        // One tab per page, indices 0 to 6, matching the indices used by onNextClick and
        // updateNavigation. The tabs act only as a position indicator, because each tab's content
        // is an empty view.
        for (int i = 0; i < 7; i++) {
            mTabHost.addTab(mTabHost.newTabSpec("Tab" + i)
                    .setIndicator(getLayoutInflater().inflate(R.layout.intro_indicator_view, null, false))
                    .setContent(new EmptyTabContentFactory(this)));
        }
    }

    @OnClick(R.id.btnNextIntro)
    public void onNextClick() {
        lastInteraction = new Date();
        int nextIndex = mViewPager.getCurrentItem() + 1;
        // From page 6 the next index is 7, which ends the intro; stepping onto page 6 hides skip
        // and relabels next as finish.
        if (nextIndex == 7) {
            finishIntro();
        } else {
            if (nextIndex == 6) {
                findById(R.id.btnSkipIntro).setVisibility(View.GONE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
            }
            updateNavigation(nextIndex);
        }

        mViewPager.setCurrentItem(nextIndex);
    }

    private void finishIntro() {
        // IS_SKIP tells SplashActivity to skip the intro on later launches. TextUtils.isEmpty
        // treats a null fleet id as empty, which sends the user to FleetCodeActivity and otherwise
        // to SignInActivity; finish then removes the intro.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IS_SKIP", true);
        editor.apply();
        String fleetId = DeviceDbHelper.getInstance(this).getFleetId();
        if (TextUtils.isEmpty(fleetId)) {
            startActivityClearTop(FleetCodeActivity.class);
        } else {
            startActivityClearTop(SignInActivity.class);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the auto-advance loop that onPause stopped, once: a post left from onCreate is
        // removed first.
        mViewPager.removeCallbacks(autoAdvanceTask);
        mViewPager.postDelayed(autoAdvanceTask, 7000L);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the auto-advance loop; onResume posts it again.
        mViewPager.removeCallbacks(autoAdvanceTask);
    }

    @OnClick(R.id.btnBackIntro)
    public void onBackClick() {
        lastInteraction = new Date();
        int backIndex = mViewPager.getCurrentItem() - 1;
        updateNavigation(backIndex);
        mViewPager.setCurrentItem(backIndex);
    }

    @OnClick(R.id.btnSkipIntro)
    public void onSkipClick() {
        finishIntro();
    }

    /**
     * Only the first and last pages hide buttons: case 0 leaves skip and next as they were, and
     * case 6 leaves back as it was. A middle page shows back and skip and resets next's label,
     * which undoes page 6's finish label when the user goes back.
     */
    private void updateNavigation(int index) {
        switch (index) {
            case 0:
                findById(R.id.btnBackIntro).setVisibility(View.GONE);
                break;
            case 6:
                findById(R.id.btnSkipIntro).setVisibility(View.GONE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.finish));
                break;
            default:
                findById(R.id.btnSkipIntro).setVisibility(View.VISIBLE);
                findById(R.id.btnBackIntro).setVisibility(View.VISIBLE);
                ((TextView) findById(R.id.btnNextIntro)).setText(getString(R.string.next));
                break;
        }
    }

    /**
     * Leaves without storing IS_SKIP, so the splash screen sends the user to the intro again on
     * the next launch.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    final class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private Context context;

        EmptyTabContentFactory(Context c) {
            context = c;
        }

        @Override
        public View createTabContent(String arg0) {
            return new View(context);
        }
    }
}
