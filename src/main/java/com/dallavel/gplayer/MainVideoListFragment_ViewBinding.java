/*
 * Binds MainVideoListFragment's list, refresh layout, retry button, empty-state views, container
 * and floating action button from its root view. It also routes clicks on the button to
 * target.onViewClicked. unbind nulls every field and detaches the click listener, and it may be
 * called only once.
 */
package com.dallavel.gplayer;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainVideoListFragment_ViewBinding implements Unbinder {
    private MainVideoListFragment target;

    /**
     * Keeps the button view apart from the target's field, so unbind can still reach it after that
     * field has been nulled.
     */
    private View floatingActionButtonView;

    public MainVideoListFragment_ViewBinding(final MainVideoListFragment target, View source) {
        this.target = target;

        target.mVideoListRCV = Utils.findRequiredViewAsType(source, R.id.videoListRCV, "field 'mVideoListRCV'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mTryAgainBtn = Utils.findRequiredViewAsType(source, R.id.tryAgainBtn, "field 'mTryAgainBtn'", Button.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmptyView'", LinearLayout.class);
        target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.emptyTextView, "field 'mEmptyTextView'", TextView.class);
        // The view is looked up once and then used both for the typed field and for the click
        // listener.
        View view = Utils.findRequiredView(source, R.id.floatingActionButton, "field 'mFloatingActionButton' and method 'onViewClicked'");
        target.mFloatingActionButton = Utils.castView(view, R.id.floatingActionButton, "field 'mFloatingActionButton'", FloatingActionButton.class);
        floatingActionButtonView = view;
        // A DebouncingOnClickListener ignores clicks that come in quick succession, so a rapid
        // double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mLlContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'mLlContainer'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MainVideoListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoListRCV = null;
        target.swipeRefreshLayout = null;
        target.mTryAgainBtn = null;
        target.mEmptyView = null;
        target.mEmptyTextView = null;
        target.mFloatingActionButton = null;
        target.mLlContainer = null;

        // Removing the listener stops the button from holding a reference to the fragment after
        // unbind. It runs after the fields are cleared, so it must use the saved view rather than
        // target.mFloatingActionButton.
        floatingActionButtonView.setOnClickListener(null);
        floatingActionButtonView = null;
    }
}
