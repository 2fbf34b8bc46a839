// Stand-in for com.duapps.ad.video.DuVideoAd: holds only the members this project calls.
package com.duapps.ad.video;

import android.content.Context;

public interface DuVideoAd {

    void load();

    boolean isAdPlayable();

    void playAd(Context context);

    void addListener(DuVideoAdListener listener);

    void setListener(DuVideoAdListener listener);

    void removeListener(DuVideoAdListener listener);

    void clearListener();
}
