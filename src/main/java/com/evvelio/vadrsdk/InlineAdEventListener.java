package com.evvelio.vadrsdk;

/**
 * Used to add listeners for inline ad states
 */

public interface InlineAdEventListener {
    /**
     * Callbacks for an inline ad's life; it adds onAdExpnded where the ad expands, and there is no
     * completed-to-dismissed ordering enforced here.
     */
    public void onAdLoaded();
    public void onAdLoadError(String err_msg);
    public void onAdDisplayed();
    public void onAdClicked();
    public void onAdCompleted();
    public void onAdExpnded();
    public void onAdDismissed();
}
