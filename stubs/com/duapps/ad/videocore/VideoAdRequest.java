// Stand-in for the com.duapps.ad.videocore video ad request the videocore files use: holds only the members this project calls.
package com.duapps.ad.videocore;

final class VideoAdRequest {
    final int placementId;

    private VideoAdRequest(int placementId) {
        this.placementId = placementId;
    }

    static VideoAdRequest create(int placementId) {
        return new VideoAdRequest(placementId);
    }
}
