package com.welretia.cn.interfaces;

/**
 * Stand-in for the ad network SDK's interstitial callbacks; each gets the ad key.
 */
public interface AdViewInstlListener
{
  void onAdRecieved(String key);
  
  void onAdFailed(String key);
  
  void onAdDisplay(String key);
  
  void onAdDismiss(String key);
}
