package com.welretia.cn.manager;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welretia.cn.interfaces.AdViewBannerListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's banner manager: one placeholder banner view per served key (a
 * solid bar with the word "Ad"). A tap on it reports a click and, where the configuration lets
 * banners close, a close.
 */
public class AdViewBannerManager
  extends AdViewManager
{
  private static AdViewBannerManager instance;
  private final Map<String, View> views = new HashMap<String, View>();
  private final Map<String, AdViewBannerListener> listeners = new HashMap<String, AdViewBannerListener>();
  
  public static synchronized AdViewBannerManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new AdViewBannerManager();
    }
    return instance;
  }
  
  public View getAdViewLayout(Context context, final String key)
  {
    if (!serves(key)) {
      return null;
    }
    View view = this.views.get(key);
    if (view == null)
    {
      TextView banner = new TextView(context);
      banner.setText("Ad");
      banner.setTextColor(Color.WHITE);
      banner.setBackgroundColor(Color.rgb(230, 81, 0));
      banner.setGravity(Gravity.CENTER);
      banner.setPadding(120, 20, 120, 20);
      banner.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          AdViewBannerListener listener = AdViewBannerManager.this.listeners.get(key);
          if (listener == null) {
            return;
          }
          listener.onAdClick(key);
          if (AdViewBannerManager.this.config != null && AdViewBannerManager.this.config.isBannerCloseble()) {
            listener.onAdClose(key);
          }
        }
      });
      this.views.put(key, banner);
      view = banner;
    }
    return view;
  }
  
  public void requestAd(Context context, String key, AdViewBannerListener listener)
  {
    if (!serves(key))
    {
      listener.onAdFailed(key);
      return;
    }
    this.listeners.put(key, listener);
    listener.onAdReady(key);
    listener.onAdDisplay(key);
  }
}
