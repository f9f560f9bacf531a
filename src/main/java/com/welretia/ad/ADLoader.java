/*
 * Declares a loader's ad operations: init, then banner, interstitial, splash-screen and video
 * calls that each take a key set and a key, plus ondestroyDisplay for teardown.
 */
package com.welretia.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public interface ADLoader
{
  void init(Context context);
  
  void bannerDisplay(Activity activity, String[] keySet, String key, String location);
  
  void ondestroyDisplay(Context context);
  
  void instlDisplay(Context context, String[] keySet, String key);
  
  void spreadScreenDisplay(Context context, String[] keySet, String key, ViewGroup viewGroup);
  
  void videoRequest(Context context, String[] keySet, String key);
  
  void videoDisplay(Context context, String[] keySet, String key);
}
