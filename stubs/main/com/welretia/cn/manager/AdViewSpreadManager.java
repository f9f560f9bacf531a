package com.welretia.cn.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welretia.cn.interfaces.AdViewSpreadListener;

/**
 * Stand-in for the ad network SDK's splash manager: a served key puts a placeholder splash (the
 * background colour with the logo) into the given layout and closes it after SHOW_MILLIS.
 */
public class AdViewSpreadManager
  extends AdViewManager
{
  public static final long SHOW_MILLIS = 3000;
  private static AdViewSpreadManager instance;
  private int logo;
  private int backgroundColor;
  
  public static synchronized AdViewSpreadManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new AdViewSpreadManager();
    }
    return instance;
  }
  
  public void setSpreadLogo(int logo)
  {
    this.logo = logo;
  }
  
  public void setSpreadBackgroudColor(int color)
  {
    this.backgroundColor = color;
  }
  
  /**
   * The placeholder splash tells the app of its end through the listener alone, whatever the type.
   */
  public void setSpreadNotifyType(int notifyType) {}
  
  public void request(Context context, final String key, final ViewGroup contentLayout, final AdViewSpreadListener listener)
  {
    if (!serves(key) || contentLayout == null)
    {
      listener.onAdFailed(key);
      return;
    }
    final LinearLayout splash = new LinearLayout(context);
    splash.setBackgroundColor(this.backgroundColor);
    if (this.logo != 0)
    {
      ImageView logoView = new ImageView(context);
      logoView.setImageResource(this.logo);
      splash.addView(logoView);
    }
    contentLayout.addView(splash, new ViewGroup.LayoutParams(-1, -1));
    listener.onAdRecieved(key);
    listener.onAdDisplay(key);
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
    {
      public void run()
      {
        contentLayout.removeView(splash);
        listener.onAdClose(key);
      }
    }, SHOW_MILLIS);
  }
}
