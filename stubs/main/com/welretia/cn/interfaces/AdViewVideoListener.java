package com.welretia.cn.interfaces;

/**
 * Stand-in for the ad network SDK's video callbacks; each gets the ad key.
 */
public interface AdViewVideoListener
{
  void onAdRecieved(String key);
  
  void onAdPlayStart(String key);
  
  void onAdPlayEnd(String key, Boolean isSkip);
  
  void onAdFailed(String key);
  
  void onAdClose(String key);
}
