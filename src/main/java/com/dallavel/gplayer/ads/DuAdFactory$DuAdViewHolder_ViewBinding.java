/*
 * Binds the ad card views of a DuAdFactory.DuAdViewHolder: the constructor looks each one up in
 * the inflated card by id and stores it in the matching holder field, and unbind clears those
 * fields again. As a ButterKnife binding it is reached through the holder's ButterKnife.bind call,
 * so its ids and field names must match the holder's @BindView annotations.
 */
package com.dallavel.gplayer.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavel.gplayer.R;

public class DuAdFactory$DuAdViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound; unbind sets it to null, which marks this binding as already used.
   */
  private DuAdFactory.DuAdViewHolder target;

  /**
   * findRequiredViewAsType fails with an exception naming the field when an id is absent from
   * source or has another view type, so a card layout lacking any of these ids cannot be bound.
   */
  public DuAdFactory$DuAdViewHolder_ViewBinding(DuAdFactory.DuAdViewHolder target, View source) {
    this.target = target;

    target.smallADLayout =
        Utils.findRequiredViewAsType(source, R.id.small_ad, "field 'smallADLayout'", RelativeLayout.class);
    target.bigADLayout = Utils.findRequiredViewAsType(source, R.id.big_ad, "field 'bigADLayout'", RelativeLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.card_name, "field 'titleView'", TextView.class);
    target.iconView = Utils.findRequiredViewAsType(source, R.id.card_icon, "field 'iconView'", ImageView.class);
    target.ratingView = Utils.findRequiredViewAsType(source, R.id.card_rating, "field 'ratingView'", RatingBar.class);
    target.descView = Utils.findRequiredViewAsType(source, R.id.card__des, "field 'descView'", TextView.class);
    target.bigImgView = Utils.findRequiredViewAsType(source, R.id.card_image, "field 'bigImgView'", ImageView.class);
    target.btnView = Utils.findRequiredViewAsType(source, R.id.card_btn, "field 'btnView'", TextView.class);
    target.smallTitleView =
        Utils.findRequiredViewAsType(source, R.id.small_card_name, "field 'smallTitleView'", TextView.class);
    target.smallIconView = Utils.findRequiredViewAsType(source, R.id.small_card_icon, "field 'smallIconView'", ImageView.class);
    target.smallRatingView =
        Utils.findRequiredViewAsType(source, R.id.small_card_rating, "field 'smallRatingView'", RatingBar.class);
    target.smallDescView =
        Utils.findRequiredViewAsType(source, R.id.small_card__des, "field 'smallDescView'", TextView.class);
    target.smallBtnView = Utils.findRequiredViewAsType(source, R.id.small_card_btn, "field 'smallBtnView'", TextView.class);
    target.loadView = Utils.findRequiredViewAsType(source, R.id.load_view, "field 'loadView'", ProgressBar.class);
    // bgView is declared as a plain View, so the untyped lookup is enough here.
    target.bgView = Utils.findRequiredView(source, R.id.white_bg, "field 'bgView'");
  }

  /**
   * A second call finds target null and throws IllegalStateException; nulling every field lets the
   * holder drop its references to the card's views.
   */
  @Override public void unbind() {
    DuAdFactory.DuAdViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smallADLayout = null;
    target.bigADLayout = null;
    target.titleView = null;
    target.iconView = null;
    target.ratingView = null;
    target.descView = null;
    target.bigImgView = null;
    target.btnView = null;
    target.smallTitleView = null;
    target.smallIconView = null;
    target.smallRatingView = null;
    target.smallDescView = null;
    target.smallBtnView = null;
    target.loadView = null;
    target.bgView = null;
  }
}
