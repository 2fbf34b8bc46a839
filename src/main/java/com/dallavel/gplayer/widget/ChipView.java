/*
 * A removable chip. It inflates its own layout as its children and sets the label text. When its
 * close icon is tapped, it removes itself from its parent before passing itself as the clicked
 * view to the caller's listener.
 */
package com.dallavel.gplayer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavel.gplayer.R;

public class ChipView extends FrameLayout {

    TextView chipText;
    ImageView closeIcon;

    public ChipView(Context context) {
        super(context);
        inflateLayout(context);
    }


    public void inflateLayout(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.chip_layout, this, true);

    }


    public void setText(int rid) {
        setText(getResources().getString(rid));
    }

    public void setText(String text) {
        // Child views are looked up on first use and then reused.
        if (chipText == null) {
            chipText = findViewById(R.id.chipText);
        }
        chipText.setText(text);
    }

    public void removeFromParent() {

        if (getParent() != null) {
            ((ViewGroup) (getParent())).removeView(this);
        }
    }

    public void setOnCloseIconClickListener(OnClickListener listener) {

        if (closeIcon == null) {
            closeIcon = findViewById(R.id.closeIV);
        }
        // Each call replaces the icon's previous listener.
        closeIcon.setOnClickListener((view) -> {
            onCloseClicked(listener, view);
        });
    }

    private void onCloseClicked(OnClickListener listener, View view) {

        // Removal happens first, so the listener receives a chip that already has no parent.
        removeFromParent();

        if (listener != null) {
            listener.onClick(this);
        }
    }
}
