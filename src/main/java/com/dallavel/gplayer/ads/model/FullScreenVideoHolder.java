/*
 * Wraps an Appnext full-screen video in a single public field, assigned as given by the
 * constructor.
 */
package com.dallavel.gplayer.ads.model;

import com.appnext.ads.fullscreen.FullScreenVideo;

public class FullScreenVideoHolder {
    public  FullScreenVideo fullScreenVideo;

    public FullScreenVideoHolder(FullScreenVideo fullScreenVideo) {
        this.fullScreenVideo = fullScreenVideo;
    }
}
