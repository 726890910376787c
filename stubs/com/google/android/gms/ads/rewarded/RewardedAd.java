// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no network, no screen.
// A load completes later on the main looper; show() of a loaded ad runs what a viewer who watches
// it to the end causes and uses the ad up; show() of any other fails to show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        // Every load succeeds here, unlike the SDK, which can call onRewardedAdFailedToLoad.
        handler.post(() -> {
            loaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            callback.onRewardedAdFailedToShow(new AdError());
            return;
        }
        loaded = false;
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
