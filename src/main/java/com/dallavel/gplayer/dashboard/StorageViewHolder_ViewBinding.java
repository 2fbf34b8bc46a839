/*
 * Assigns the storage tile's background, icon and name views to the holder and nulls them on
 * unbind. Construction fails if an id is missing or has the wrong type. Clearing target first
 * makes a second unbind throw IllegalStateException.
 */
package com.dallavel.gplayer.dashboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class StorageViewHolder_ViewBinding implements Unbinder {
  private StorageViewHolder target;

  public StorageViewHolder_ViewBinding(StorageViewHolder target, View source) {
    this.target = target;

    // All three lookups search only within source.
    target.itemBg = Utils.findRequiredViewAsType(source, R.id.itemBg, "field 'itemBg'", ImageView.class);
    target.btnIcon = Utils.findRequiredViewAsType(source, R.id.btnIcon, "field 'btnIcon'", ImageView.class);
    target.itemNameTv = Utils.findRequiredViewAsType(source, R.id.itemNameTv, "field 'itemNameTv'", TextView.class);
  }

  @Override
  public void unbind() {
    StorageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemBg = null;
    target.btnIcon = null;
    target.itemNameTv = null;
  }
}
