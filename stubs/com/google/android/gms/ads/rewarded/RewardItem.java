package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the reward a user earned.
 */
public class RewardItem {
}
