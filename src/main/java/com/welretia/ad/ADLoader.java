package com.welretia.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Each ad type has a request or display entry point; keySet and key are passed through to the ad
 * managers, which select the ad from them.
 */
public abstract interface ADLoader
{
  public abstract void init(Context context);
  
  public abstract void bannerDisplay(Activity activity, String[] keySet, String key, String location);
  
  public abstract void ondestroyDisplay(Context context);
  
  public abstract void instlDisplay(Context context, String[] keySet, String key);
  
  public abstract void spreadScreenDisplay(Context context, String[] keySet, String key, ViewGroup viewGroup);
  
  public abstract void videoRequest(Context context, String[] keySet, String key);
  
  public abstract void videoDisplay(Context context, String[] keySet, String key);
}
