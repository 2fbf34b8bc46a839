// Stand-in for the com.duapps.ad.videocore "ad loaded" payload the videocore files create: holds only the members this project calls.
package com.duapps.ad.videocore;

final class AdLoadedEvent {
    AdLoadedEvent() {
    }
}
