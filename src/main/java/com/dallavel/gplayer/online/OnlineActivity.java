/*
 * Hosts a three-tab pager (a seed list and two download lists) and a floating button that opens
 * and closes a two-button menu. A click on the main button reads fabOpen and runs either the
 * expand or the collapse animation. Each of the two menu buttons logs an analytics event, does its
 * action and then collapses the menu. The add-seed button switches to the first tab and posts an
 * AddSeedEvent over EventBus, which the seeds fragment on that tab receives. The view fields and
 * click handlers are filled by the view binding in onCreate, so nothing may use them before that
 * call.
 */
package com.dallavel.gplayer.online;

import com.dallavel.gplayer.browser.MyBrowserActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallavel.gplayer.BaseToolbarActivity;
import com.dallavel.gplayer.R;
import com.dallavel.gplayer.ads.analytics.AdAnalytics;
import com.dallavel.gplayer.comm.download.VideoDownloadFragment;
import com.dallavel.gplayer.model.AddSeedEvent;

import org.greenrobot.eventbus.EventBus;

public class OnlineActivity extends BaseToolbarActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewpager)
    ViewPager mViewpager;
    @BindView(R.id.container)
    CoordinatorLayout mContainer;

    private SeedsPagerAdapter pagerAdapter;
    @BindView(R.id.addSeedsBtn)
    FloatingActionButton addSeedsBtn;
    @BindView(R.id.addSeedIv)
    FloatingActionButton mAddSeedIv;
    @BindView(R.id.webBrowseIv)
    FloatingActionButton mBrowserIv;
    /**
     * fabOpen is true after expandFabMenu and false after collapseFabMenu. It starts false, so the
     * first click on the main button expands the menu.
     */
    private boolean fabOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        // Binding must come before setupToolbar, because mToolbar stays null until the binding
        // fills it.
        ButterKnife.bind(this);
        setupToolbar(mToolbar);
        setupToolbarDefault();
        setTitle(R.string.online);

        //tabs adapter
        String[] titles = getResources().getStringArray(R.array.titles_download_and_seed);
        pagerAdapter = new SeedsPagerAdapter(getSupportFragmentManager(), titles);
        mViewpager.setAdapter(pagerAdapter);
        // With a limit of 3 and only three pages, no page is more than two away from the current
        // one, so all three fragments keep their views while the user switches tabs.
        mViewpager.setOffscreenPageLimit(3);
        // The tab labels come from getPageTitle, so the titles array needs at least three entries.
        mTabLayout.setupWithViewPager(mViewpager);

    }

    @OnClick(R.id.addSeedsBtn)
    public void onViewClicked() {
        if (fabOpen) {
            AdAnalytics.logEvent(OnlineActivity.this, "click_open_seed_fab", "");
            collapseFabMenu();
        } else {
            AdAnalytics.logEvent(OnlineActivity.this, "click_close_seed_fab", "");
            expandFabMenu();
        }
    }

    private void collapseFabMenu() {
        fabOpen = false;
        // 20dp is converted to pixels for the current screen, e.g. 40px at a density of 2.0. This
        // is how far the menu buttons slide down as they fade out.
        final float transY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        // setListener(null) clears the listener that expandFabMenu left on this animator. Left in
        // place, its onAnimationEnd would make the menu buttons visible again when this rotation
        // ends.
        addSeedsBtn.animate().setListener(null).setDuration(100).
                rotation(0f).setInterpolator(new AccelerateDecelerateInterpolator()).
                start();
        // The browser button starts hiding at once and the add-seed button 50ms later, which
        // staggers the exit.
        for (int i = 0; i < 2; i++) {
            final View view = i == 0 ? mBrowserIv : mAddSeedIv;
            view.postDelayed(() -> hideViewWithTranslation(view, transY), i * 50);
        }
    }

    /**
     * Fades the view out while it slides transY down over 100ms. When the animation ends, the view
     * is set INVISIBLE so it takes no clicks while hidden.
     */
    private void hideViewWithTranslation(View view, float transY) {
        view.animate().alpha(0f).translationY(transY)
                .setDuration(100).setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.INVISIBLE);
                    }
                })
                .start();
    }

    /**
     * Both menu buttons are first made transparent and moved 20dp down. Then the main button turns
     * 45 degrees, and only when that turn ends are the two buttons shown and animated back up, the
     * browser one at once and the add-seed one 50ms later.
     */
    private void expandFabMenu() {
        fabOpen = true;
        mBrowserIv.setAlpha(0f);
        mAddSeedIv.setAlpha(0f);
        final float transY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mBrowserIv.setTranslationY(transY);
        mAddSeedIv.setTranslationY(transY);
        addSeedsBtn.animate().rotation(45f).setDuration(100).
                setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                for (int i = 0; i < 2; i++) {

                    final View view = i == 0 ? mBrowserIv : mAddSeedIv;
                    view.setVisibility(View.VISIBLE);
                    view.postDelayed(() -> fadeInView(view), i * 50);
                }
            }

            private void fadeInView(View view) {
                // setListener(null) drops the listener set in hideViewWithTranslation; otherwise
                // that listener would set the view INVISIBLE as soon as this fade-in finished.
                view.animate().alpha(1).translationY(0).setDuration(100)
                        .setListener(null)
                        .setInterpolator(new AccelerateInterpolator()).
                        start();
            }
        }).start();
    }

    @OnClick(R.id.addSeedIv)
    public void onAddSeedViewClicked() {
        AdAnalytics.logEvent(OnlineActivity.this, "click_add_seed_fab", "");
        final int curItem = mViewpager.getCurrentItem();
        // Moves to the seed list tab, so the dialog opens over the list it adds to.
        if(curItem != 0) {
            mViewpager.setCurrentItem(0);
        }
        // OnlineSeedsFragment.onEvent(AddSeedEvent) opens the empty add-seed dialog in response to
        // this marker.
        EventBus.getDefault().post(new AddSeedEvent());
        collapseFabMenu();
    }

    @OnClick(R.id.webBrowseIv)
    public void onWebBrowserViewClicked() {
        AdAnalytics.logEvent(OnlineActivity.this, "click_web_browser_fab", "");
        startActivity(new Intent(OnlineActivity.this,
                MyBrowserActivity.class));
        // The menu is collapsed after the browser starts, so it is closed when the user comes
        // back.
        collapseFabMenu();
    }

    /**
     * Fixed set of three pages. Position 0 is a one-column seed list. Positions 1 and 2 are
     * download lists that differ only in the second argument, 4 or 2.
     */
    public static class SeedsPagerAdapter extends FragmentPagerAdapter {

        String[] titles;

        public SeedsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return OnlineSeedsFragment.newInstance(1);
                case 1:
                    return VideoDownloadFragment.newInstance(1, 4);
                case 2:
                    return VideoDownloadFragment.newInstance(1, 2);
                default:
                    // null comes back only for positions outside 0 to 2, which the pager does not
                    // ask for, since getCount returns 3.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There is no bounds check: a titles array shorter than three entries throws
            // ArrayIndexOutOfBoundsException here.
            return titles[position];
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
