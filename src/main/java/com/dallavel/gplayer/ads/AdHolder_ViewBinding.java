/*
 * Looks up an AdHolder's two views in a source view and clears them again on unbind. Each instance
 * can be unbound only once.
 */
package com.dallavel.gplayer.ads;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.dallavel.gplayer.R;

public class AdHolder_ViewBinding implements Unbinder {
    private AdHolder target;

    public AdHolder_ViewBinding(AdHolder target, View source) {
        this.target = target;
        // adView is looked up as optional and left null when source lacks itemAdView, while the
        // required container lookup below fails when its view is missing.
        target.adView = Utils.findOptionalViewAsType(source, R.id.itemAdView, "field 'adView'", AdView.class);
        target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.adContainer, "field 'mAdContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        AdHolder target = this.target;
        // A second unbind finds target already cleared and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.adView = null;
            target.mAdContainer = null;
        }
    }
}
