// Stand-in for the com.duapps.ad.videocore cached video ad type the videocore files use: holds only the members this project calls.
package com.duapps.ad.videocore;

import android.content.Context;

interface CachedVideoAd {

    boolean isValid();

    boolean isPlayable();

    void release();

    String getChannel();

    void play(Context context, int placementId);
}
