/*
 * Fills the eight view fields of an AppNextAdFactory.AppNextViewHolder from a source view and
 * nulls them again on unbind. ButterKnife.bind finds this class by the holder's binary class name
 * plus _ViewBinding, which is why the name keeps the dollar sign of the nested class. Each
 * instance can be unbound only once.
 */
package com.dallavel.gplayer.ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAdView;
import com.dallavel.gplayer.R;

public class AppNextAdFactory$AppNextViewHolder_ViewBinding implements Unbinder {
    private AppNextAdFactory.AppNextViewHolder target;

    public AppNextAdFactory$AppNextViewHolder_ViewBinding(AppNextAdFactory.AppNextViewHolder target, View source) {
        this.target = target;
        // Every lookup is required, so a layout missing any of these ids fails here instead of
        // leaving a null field for bindNativeAd to reach.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
        target.mNaIcon = Utils.findRequiredViewAsType(source, R.id.na_icon, "field 'mNaIcon'", ImageView.class);
        target.mNaTitle = Utils.findRequiredViewAsType(source, R.id.na_title, "field 'mNaTitle'", TextView.class);
        target.mRating = Utils.findRequiredViewAsType(source, R.id.rating, "field 'mRating'", TextView.class);
        target.mNaMedia = Utils.findRequiredViewAsType(source, R.id.na_media, "field 'mNaMedia'", MediaView.class);
        target.mInstall = Utils.findRequiredViewAsType(source, R.id.install, "field 'mInstall'", Button.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescription'", TextView.class);
        target.mNaView = Utils.findRequiredViewAsType(source, R.id.na_view, "field 'mNaView'", NativeAdView.class);
    }

    @Override
    public void unbind() {
        AppNextAdFactory.AppNextViewHolder target = this.target;
        // target doubles as the bound flag: it is nulled first below, so a second unbind throws
        // instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mProgressBar = null;
            target.mNaIcon = null;
            target.mNaTitle = null;
            target.mRating = null;
            target.mNaMedia = null;
            target.mInstall = null;
            target.mDescription = null;
            target.mNaView = null;
        }
    }
}
