package com.welretia.cn.interfaces;

/**
 * Stand-in for the ad network SDK's banner callbacks; each gets the ad key.
 */
public interface AdViewBannerListener
{
  void onAdReady(String key);
  
  void onAdFailed(String key);
  
  void onAdDisplay(String key);
  
  void onAdClose(String key);
  
  void onAdClick(String key);
}
