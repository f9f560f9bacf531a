package com.welretia.cn.interfaces;

/**
 * Stand-in for the ad network SDK's splash callbacks; each gets the ad key.
 */
public interface AdViewSpreadListener
{
  void onAdRecieved(String key);
  
  void onAdFailed(String key);
  
  void onAdDisplay(String key);
  
  void onAdClose(String key);
}
