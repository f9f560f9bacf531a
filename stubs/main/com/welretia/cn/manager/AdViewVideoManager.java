package com.welretia.cn.manager;

import android.content.Context;

import com.welretia.cn.interfaces.AdViewVideoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's video manager: requestAd loads a served key, and playVideo
 * plays a loaded one once through, unskipped.
 */
public class AdViewVideoManager
  extends AdViewManager
{
  private static AdViewVideoManager instance;
  private final Map<String, AdViewVideoListener> loaded = new HashMap<String, AdViewVideoListener>();
  
  public static synchronized AdViewVideoManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new AdViewVideoManager();
    }
    return instance;
  }
  
  public void requestAd(Context context, String key, AdViewVideoListener listener)
  {
    if (!serves(key))
    {
      listener.onAdFailed(key);
      return;
    }
    this.loaded.put(key, listener);
    listener.onAdRecieved(key);
  }
  
  public void playVideo(Context context, String key)
  {
    AdViewVideoListener listener = this.loaded.remove(key);
    if (listener == null) {
      return;
    }
    listener.onAdPlayStart(key);
    listener.onAdPlayEnd(key, false);
    listener.onAdClose(key);
  }
}
