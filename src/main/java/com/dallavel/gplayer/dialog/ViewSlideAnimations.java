/*
 * Slides a view vertically over 300 ms with a fast-out-slow-in curve. slideIn first jumps the view
 * to the given offset, then animates it back to translation 0. slideOut animates from the current
 * translation to the offset. Both forward only the end callback to the optional listener, and a
 * null listener is allowed.
 */
package com.dallavel.gplayer.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;

public class ViewSlideAnimations {
    public static void slideIn(final View v, int offset, final AnimatorListenerAdapter listener) {
        v.setTranslationY(offset);
        v.animate().translationY(0).setDuration(300).setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                }).start();
    }

    public static void slideOut(View v, int offset, final AnimatorListenerAdapter listener) {
        // No start translation is set, so after a completed slideIn the view moves from 0 to the
        // offset; a positive offset moves it down.
        v.animate().translationY(offset).setDuration(300).setInterpolator(new FastOutSlowInInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                }).start();
    }
}
