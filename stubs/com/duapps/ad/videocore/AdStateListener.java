// Stand-in for the com.duapps.ad.videocore ad state listener the videocore files implement: holds only the members this project calls.
package com.duapps.ad.videocore;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

interface AdStateListener {

    void onStart();

    void onPlayable();

    void onEnd(AdResult result);

    void onError(AdError error);
}
