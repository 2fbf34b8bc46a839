// Stand-in for the com.duapps.ad.videocore cache message the videocore files send: holds only the members this project calls.
package com.duapps.ad.videocore;

import java.util.List;

final class CacheMessage {
    final int slotId;
    final String channel;
    final List<String> channels;

    CacheMessage(int slotId, String channel, List<String> channels) {
        this.slotId = slotId;
        this.channel = channel;
        this.channels = channels;
    }
}
