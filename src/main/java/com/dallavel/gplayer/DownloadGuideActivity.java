/*
 * Shows a six-page guide in a ViewPager. Pages 0 to 4 each show a numbered step image with its
 * text, and the last page swaps in a different layout whose button closes the activity. A
 * TabLayout gets one round, numbered custom tab per page, and tabs and pages are linked in both
 * directions. A Handler reposts a runnable every 3 seconds that moves to the next page and wraps
 * after the last one. The chain stops when the user drags the pager, when the shown page is not
 * the one the runnable expects, or when onDestroy clears and nulls the handler.
 */
package com.dallavel.gplayer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import top.jaylin.mvparch.Logger;

public class DownloadGuideActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Counts auto-advances without wrapping, and the page shown is autoScrollPosition % 6, so
     * after 7 advances the pager should be on page 1.
     */
    int autoScrollPosition = 0;
    Handler handler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dguide_layout);

        handler = new Handler();

        ViewPager viewPager = findViewById(R.id.guideViewPager);
        // instantiateItem returns the page view itself as the key, so isViewFromObject can compare
        // by identity and destroyItem can cast the key back to a View.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = View.inflate(container.getContext(), R.layout.item_dguide, null);
                // getCount is 6, so positions 0 to 4 fill the step layout and only position 5
                // reaches the else branch.
                if (position < 5) {
                    TextView indexTv = view.findViewById(R.id.indexTv);
                    TextView introduceTv = view.findViewById(R.id.introduceTv);
                    ImageView previewIv = view.findViewById(R.id.previewIv);
                    indexTv.setText(String.valueOf(position + 1));
                    switch (position) {
                        case 0:
                            previewIv.setImageResource(R.drawable.step_0);
                            introduceTv.setText(R.string.step_0_enter);
                            break;
                        case 1:
                            previewIv.setImageResource(R.drawable.step_1);
                            introduceTv.setText(R.string.step_1_go_web);
                            break;
                        case 2:
                            previewIv.setImageResource(R.drawable.step_2);
                            introduceTv.setText(R.string.step_2_play_video);
                            break;
                        case 3:
                            previewIv.setImageResource(R.drawable.step_3);
                            introduceTv.setText(R.string.step_3_click_download_btn);
                            break;
                        case 4:
                            previewIv.setImageResource(R.drawable.step_4);
                            introduceTv.setText(R.string.step_4_click_item_download);
                            break;
                    }
                } else {
                    // The last page hides the image introduction and shows the other layout, and
                    // its button finishes the activity.
                    View youtubedlLayout = view.findViewById(R.id.youtubeLayout);
                    View gotItButton = view.findViewById(R.id.gotItBtn);
                    View imageIntroductionLayout = view.findViewById(R.id.imageIntroLayout);
                    youtubedlLayout.setVisibility(View.VISIBLE);
                    imageIntroductionLayout.setVisibility(View.GONE);
                    gotItButton.setOnClickListener(this::finishActivity);
                }
                // The adapter must attach the page to the container itself, and destroyItem
                // removes it again.
                container.addView(view);
                return view;
            }

            // Takes a View parameter so the method reference fits View.OnClickListener.
            private void finishActivity(View view) {
                finish();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The int addition runs before the string concatenation, so position 2 gives "3",
                // not "21".
                return position + 1 + "";
            }

            @Override
            public int getCount() {
                // This count must agree with the % 6 in the auto-scroll runnable and with the five
                // step pages plus one final page in instantiateItem.
                return 6;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });

        //tab
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Builds one tab per adapter page as a custom TextView, so each tab shows as an oval with
        // a 1-based number.
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tabView = new TextView(DownloadGuideActivity.this);
            tabView.setText(String.valueOf(i + 1));
            // Converts 25dp to pixels for the screen density, for example 50px at density 2.0, and
            // uses the result for both width and height.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
            tabView.setBackgroundResource(R.drawable.cat_tabs_oval_indicator);
            tabView.setWidth(px);
            tabView.setGravity(Gravity.CENTER);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabView.setHeight(px);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabView);
            tabLayout.addTab(tab);
        }
        // These two listeners keep the selected tab and the current page in sync, whichever one
        // the user changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // A fully transparent color, so the default line indicator is not drawn.
        tabLayout.setSelectedTabIndicatorColor(Color.TRANSPARENT);
        viewPager.setOnTouchListener(this::handleTouch);
        //auto scroll
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If the user moved to another page, for example by tapping a tab while
                // autoScrollPosition is 2 but the pager shows page 4, the runnable returns without
                // reposting, and auto-scroll ends for good.
                if (viewPager.getCurrentItem() != autoScrollPosition % 6)
                    return;
                autoScrollPosition++;
                // Wraps from the last page to the first, because 6 % 6 is 0.
                viewPager.setCurrentItem(autoScrollPosition % 6);
                // The handler is null after onDestroy, so a runnable that is already running does
                // not post itself again.
                if (handler != null) {
                    handler.postDelayed(this, 3000);
                }
            }
        };
        if (handler != null)
            handler.postDelayed(runnable, 3000);
    }

    /**
     * A drag (ACTION_MOVE) removes every pending callback, which stops auto-scroll. Returning
     * false lets the pager still handle the touch and scroll.
     */
    private boolean handleTouch(View view, MotionEvent motionEvent) {
        Logger.log("onTouch " + motionEvent.getAction());
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
