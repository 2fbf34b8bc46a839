// Stand-in for the com.duapps.ad.videocore stats reporter the videocore files call: holds only the members this project calls; nothing is reported.
package com.duapps.ad.videocore;

final class AdStatsReporter {
    private AdStatsReporter() {
    }

    static void reportLoad(int placementId, int code, long durationMs) {
    }

    static void reportPlay(String channel, int placementId, int state) {
    }

    static void reportClick(String channel, String provider, int placementId) {
    }
}
