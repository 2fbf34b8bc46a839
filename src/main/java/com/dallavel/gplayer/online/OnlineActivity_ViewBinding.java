/*
 * Connects OnlineActivity's view fields and click handlers to the views of its inflated layout,
 * and unbind undoes both. The constructor finds each view by id and fails at once if a required
 * view is missing or of the wrong type. It stores the view into the activity field and also keeps
 * its own reference, so unbind can detach the click listener later. Each of the three buttons gets
 * a debouncing listener that calls the matching handler method on the activity.
 */
package com.dallavel.gplayer.online;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class OnlineActivity_ViewBinding implements Unbinder {
	private OnlineActivity target;

	private View addSeedsBtnView;
	private View addSeedIvView;
	private View webBrowseIvView;

	/**
	 * source is the root of the view tree that every id is looked up in; the constructor has to
	 * run after setContentView.
	 */
	public OnlineActivity_ViewBinding(final OnlineActivity activity, View source) {
		target = activity;

		activity.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		activity.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
		activity.mViewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewpager'", ViewPager.class);
		activity.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", CoordinatorLayout.class);
		// One lookup serves both the field and the click handler, so the error description names
		// both.
		View view = Utils.findRequiredView(source, R.id.addSeedsBtn,
				"field 'addSeedsBtn' and method 'onViewClicked'");
		activity.addSeedsBtn = Utils.castView(view, R.id.addSeedsBtn, "field 'addSeedsBtn'", FloatingActionButton.class);
		addSeedsBtnView = view;
		// DebouncingOnClickListener ignores a click that comes quickly after one it has just
		// handled, so a fast double tap does not open and close the menu in one go.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				activity.onViewClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.addSeedIv,
				"field 'mAddSeedIv' and method 'onAddSeedViewClicked'");
		activity.mAddSeedIv = Utils.castView(view, R.id.addSeedIv, "field 'mAddSeedIv'", FloatingActionButton.class);
		addSeedIvView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				activity.onAddSeedViewClicked();
			}
		});
		view = Utils.findRequiredView(source, R.id.webBrowseIv,
				"field 'mBrowserIv' and method 'onWebBrowserViewClicked'");
		activity.mBrowserIv = Utils.castView(view, R.id.webBrowseIv, "field 'mBrowserIv'", FloatingActionButton.class);
		webBrowseIvView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View source) {
				activity.onWebBrowserViewClicked();
			}
		});
	}

	@Override
	public void unbind() {
		OnlineActivity target = this.target;
		// unbind may run once only; a second call finds target already null and throws.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbar = null;
		target.mTabLayout = null;
		target.mViewpager = null;
		target.mContainer = null;
		target.addSeedsBtn = null;
		target.mAddSeedIv = null;
		target.mBrowserIv = null;

		// Listeners are removed through the views kept here, because the activity's fields were
		// set to null just above.
		addSeedsBtnView.setOnClickListener(null);
		addSeedsBtnView = null;
		addSeedIvView.setOnClickListener(null);
		addSeedIvView = null;
		webBrowseIvView.setOnClickListener(null);
		webBrowseIvView = null;
	}
}
