/*
 * Starts the ad SDKs when the application is created. AdMob and DU each start on a new background
 * thread, and Appnext starts on the caller's thread. initAds returns before either thread
 * finishes, and the two background inits run in no fixed order.
 */
package com.dallavel.gplayer.ads;

import android.app.Application;
import android.os.Looper;

import com.appnext.base.Appnext;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.DuVideoAdSDK;
import com.google.android.gms.ads.MobileAds;
import com.dallavel.gplayer.ads.util.AssetReader;

public class AdInitializer {
    public static void initAds(Application application) {
        // The two background threads run in parallel, so neither SDK waits for the other.
        new Thread(() -> initAdMob(application)).start();
        new Thread(() -> initDuAds(application)).start();
        Appnext.init(application);
    }

    private static void initAdMob(Application application) {
        MobileAds.initialize(application, "YOUR_ADMOB_APP_ID");
    }

    // Runs on its own thread with a Looper of its own
    private static void initDuAds(Application application) {
        // prepare must come before loop; each call to this method runs on a new thread, so prepare
        // never runs twice on one thread.
        Looper.prepare();
        // readAsset reads and decodes a.json again on each call, here and for the video SDK below.
        DuAdNetwork.init(application, AssetReader.readAsset(application));
        DuAdNetwork.setLaunchChannel("gl");
        DuVideoAdSDK.init(application, AssetReader.readAsset(application));
        // loop blocks and keeps this thread alive to handle its Looper's messages after init has
        // returned.
        Looper.loop();
    }
}
