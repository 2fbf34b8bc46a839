/*
 * EventBus message asking download lists to reload; the flag marks refreshes that come from the
 * browser.
 */
package com.dallavel.gplayer.comm.download;

public class DownloadRefreshEvent {
    boolean fromBrowser;

    public DownloadRefreshEvent() {
    }

    public DownloadRefreshEvent(boolean fromBrowser) {
        this.fromBrowser = fromBrowser;
    }
}
