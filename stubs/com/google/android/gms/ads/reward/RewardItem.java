// Stand-in for com.google.android.gms.ads.reward.RewardItem: holds only the members this project calls.
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
