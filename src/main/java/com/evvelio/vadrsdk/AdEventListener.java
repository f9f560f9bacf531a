package com.evvelio.vadrsdk;

/**
 * Used to add listeners for interstitial ad states
 */

public interface AdEventListener {
    /**
     * Callbacks for each stage of an interstitial ad's life; onAdLoadError receives a text
     * message.
     */
    public void onAdLoaded();
    public void onAdLoadError(String err_msg);
    public void onAdDisplayed();
    public void onAdDismissed();
    public void onAdClicked();
    public void onAdCompleted();
}
