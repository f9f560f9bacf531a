package com.welretia.cn.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.welretia.cn.interfaces.AdViewInstlListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad network SDK's interstitial manager: a served key is received at once, and
 * showAd shows it as a placeholder dialog with the word "Ad".
 */
public class AdViewInstlManager
  extends AdViewManager
{
  private static AdViewInstlManager instance;
  private final Map<String, AdViewInstlListener> received = new HashMap<String, AdViewInstlListener>();
  
  public static synchronized AdViewInstlManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new AdViewInstlManager();
    }
    return instance;
  }
  
  public void requestAd(Context context, String key, AdViewInstlListener listener)
  {
    if (!serves(key))
    {
      listener.onAdFailed(key);
      return;
    }
    this.received.put(key, listener);
    listener.onAdRecieved(key);
  }
  
  public void showAd(Context context, final String key)
  {
    final AdViewInstlListener listener = this.received.remove(key);
    if (listener == null) {
      return;
    }
    TextView ad = new TextView(context);
    ad.setText("Ad");
    ad.setTextColor(Color.WHITE);
    ad.setBackgroundColor(Color.rgb(106, 27, 154));
    ad.setGravity(Gravity.CENTER);
    ad.setPadding(200, 200, 200, 200);
    Dialog dialog = new Dialog(context);
    dialog.setContentView(ad);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface d)
      {
        listener.onAdDismiss(key);
      }
    });
    dialog.show();
    listener.onAdDisplay(key);
  }
}
