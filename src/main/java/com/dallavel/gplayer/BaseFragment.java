/*
 * Reports how long each fragment is visible to Umeng analytics. Subclasses supply the page name;
 * onResume starts the page and onPause ends it under that same name, so getPageName must return
 * the same value both times for the events to pair up.
 */
package com.dallavel.gplayer;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {
    protected abstract String getPageName();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
    }
}
