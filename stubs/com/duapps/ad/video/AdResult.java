// Stand-in for com.duapps.ad.video.AdResult: holds only the members this project calls.
package com.duapps.ad.video;

public class AdResult {
    private final boolean successfulView;
    private final boolean callToActionClicked;

    public AdResult(boolean successfulView, boolean callToActionClicked) {
        this.successfulView = successfulView;
        this.callToActionClicked = callToActionClicked;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }

    public boolean isCallToActionClicked() {
        return callToActionClicked;
    }

    @Override
    public String toString() {
        return "AdResult{successfulView=" + successfulView + ", callToActionClicked=" + callToActionClicked + "}";
    }
}
