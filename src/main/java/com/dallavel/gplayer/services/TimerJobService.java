/*
 * Job fired by a scheduled timer. Unless its extras carry showAd 1, it pauses playback through the
 * PAUSE broadcast and clears key_item_timer. With showAd 1 it shows an interstitial instead.
 */
package com.dallavel.gplayer.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.dallavel.gplayer.ads.AdManager;

import top.jaylin.mvparch.Logger;

public class TimerJobService extends JobService {
  @Override
  public boolean onStartJob(JobParameters params) {
    if (params == null || params.getExtras().getInt("showAd", 0) != 1) {
      sendBroadcast(new Intent(getPackageName() + ".PAUSE"));
      getSharedPreferences("Pref", MODE_PRIVATE).edit().putInt("key_item_timer", 0).apply();
    } else {
      AdManager.showInterstitial(getApplicationContext());
      jobFinished(params, false);
      return true;
    }
    jobFinished(params, false);
    Logger.log("Timer--->onStartJob:" + params);
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    Logger.log("Timer--->onStopJob");
    // Returning false asks the scheduler not to retry a stopped job.
    return false;
  }
}
