/*
 * Binds the subtitle dialog's views to the fragment's fields and routes five clickable views to
 * its onViewClicked. Three clickable views are also stored in fields; okBtn and cancelBtn get only
 * a listener. The constructor keeps each clickable view in a private field so unbind can detach
 * its listener after nulling the fragment's fields. Because every click goes to the same method,
 * the fragment must tell the views apart by the clicked view's id.
 */
package com.dallavel.gplayer.player;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class SubtitleDialogFragment_ViewBinding implements Unbinder {
  private SubtitleDialogFragment target;

  /**
   * Kept only so unbind can remove the click listener from this view.
   */
  private View localSubtitleView;

  private View downloadView;

  private View toggleView;

  private View okView;

  private View cancelView;

  public SubtitleDialogFragment_ViewBinding(final SubtitleDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView and castView are split so the same view can be stored, cast into the field
    // and given a listener. A missing view or one that is not a TextView raises an error that
    // names the field and method.
    view = Utils.findRequiredView(source, R.id.localSubtitle, "field 'mLocalSubtitle' and method 'onViewClicked'");
    target.mLocalSubtitle = Utils.castView(view, R.id.localSubtitle, "field 'mLocalSubtitle'", TextView.class);
    localSubtitleView = view;
    // ButterKnife's DebouncingOnClickListener suppresses rapid repeated clicks before delegating
    // to doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.downloadFromNetwork, "field 'mDownloadFromNetwork' and method 'onViewClicked'");
    target.mDownloadFromNetwork = Utils.castView(view, R.id.downloadFromNetwork, "field 'mDownloadFromNetwork'", TextView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // These fields have no click handling, so a single typed lookup binds each one.
    target.mPathTv = Utils.findRequiredViewAsType(source, R.id.pathTv, "field 'mPathTv'", TextView.class);
    target.mLanguageSelectionTv = Utils.findRequiredViewAsType(source, R.id.languageSelectionTv, "field 'mLanguageSelectionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.toggleSubtitle, "field 'mToggleSubtitle' and method 'onViewClicked'");
    target.mToggleSubtitle = Utils.castView(view, R.id.toggleSubtitle, "field 'mToggleSubtitle'", TextView.class);
    toggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mSubtitlePathTv = Utils.findRequiredViewAsType(source, R.id.subtitlePathTv, "field 'mSubtitlePathTv'", TextView.class);
    target.mSearchFromTv = Utils.findRequiredViewAsType(source, R.id.searchFromTv, "field 'mSearchFromTv'", TextView.class);
    target.mEditTextSubtitle = Utils.findRequiredViewAsType(source, R.id.editTextSubtitle, "field 'mEditTextSubtitle'", TextInputEditText.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewSwitcher, "field 'viewSwitcher'", FrameLayout.class);
    target.mLocalSubtitleLayout = Utils.findRequiredViewAsType(source, R.id.localSubtitleLayout, "field 'mLocalSubtitleLayout'", LinearLayout.class);
    target.mDownloadLayout = Utils.findRequiredViewAsType(source, R.id.downloadLayout, "field 'mDownloadLayout'", LinearLayout.class);
    target.mChooseLayout = Utils.findRequiredViewAsType(source, R.id.chooseLayout, "field 'mChooseLayout'", LinearLayout.class);
    target.mFileRCV = Utils.findRequiredViewAsType(source, R.id.fileRCV, "field 'mFileRCV'", RecyclerView.class);
    target.mClearTextIv = Utils.findRequiredViewAsType(source, R.id.clearTextIv, "field 'mClearTextIv'", ImageView.class);
    // okBtn and cancelBtn bind no field, so unbind clears only their listeners.
    view = Utils.findRequiredView(source, R.id.okBtn, "method 'onViewClicked'");
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancelBtn, "method 'onViewClicked'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Nulls this.target first, so a second unbind throws. It then clears every bound field and
   * detaches all five listeners, so the views no longer call back into the fragment.
   */
  @Override
  public void unbind() {
    SubtitleDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLocalSubtitle = null;
    target.mDownloadFromNetwork = null;
    target.mPathTv = null;
    target.mLanguageSelectionTv = null;
    target.mToggleSubtitle = null;
    target.mSubtitlePathTv = null;
    target.mSearchFromTv = null;
    target.mEditTextSubtitle = null;
    target.viewSwitcher = null;
    target.mLocalSubtitleLayout = null;
    target.mDownloadLayout = null;
    target.mChooseLayout = null;
    target.mFileRCV = null;
    target.mClearTextIv = null;

    // The listener views are cleared after the fields. Each is still non-null here because the
    // constructor set all five.
    localSubtitleView.setOnClickListener(null);
    localSubtitleView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    toggleView.setOnClickListener(null);
    toggleView = null;
    okView.setOnClickListener(null);
    okView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
