// Stand-in for the com.duapps.ad.videocore ad configuration the videocore files read: holds only the members this project calls; no ad unit is configured.
package com.duapps.ad.videocore;

final class AdConfig {
    /** Told about clicks and shows; none is set. */
    static ShowListener listener;

    private AdConfig() {
    }

    /** The ad unit id of a placement: none is configured. */
    static String getPid(int placementId) {
        return null;
    }

    interface ShowListener {
        void onClick(int placementId, String provider);

        void onStartShow();
    }
}
