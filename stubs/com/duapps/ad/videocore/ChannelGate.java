// Stand-in for the com.duapps.ad.videocore channel check the videocore files call: holds only the members this project calls.
package com.duapps.ad.videocore;

final class ChannelGate {
    private ChannelGate() {
    }

    /** Every channel is allowed. */
    static boolean isAllowed(String channel) {
        return true;
    }
}
