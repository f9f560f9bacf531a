/*
 * Implements ADLoader with the AdView managers: init builds one shared InitConfiguration, and each
 * display method passes it with the caller's key set to the manager from getInstance before
 * requesting an ad. Banners go over the activity's content view tagged with their key, so
 * onAdClose and ondestroyDisplay can find and remove them. Interstitials show once received, the
 * splash screen leaves for the main activity on failure or close, and video loads and plays in
 * separate calls.
 */
package com.welretia.ad.Loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welretia.ad.ADLoader;
import com.welretia.ad.ADTools;
import com.welretia.cn.InitConfiguration;
import com.welretia.cn.interfaces.AdViewBannerListener;
import com.welretia.cn.interfaces.AdViewInstlListener;
import com.welretia.cn.interfaces.AdViewSpreadListener;
import com.welretia.cn.interfaces.AdViewVideoListener;
import com.welretia.cn.manager.AdViewBannerManager;
import com.welretia.cn.manager.AdViewInstlManager;
import com.welretia.cn.manager.AdViewSpreadManager;
import com.welretia.cn.manager.AdViewVideoManager;

public class ADViewLoader
  implements ADLoader
{
  private static final String TAG = ADViewLoader.class.getSimpleName();
  /**
   * Shared by every display method; it stays null until init runs, and a null config is then what
   * each manager's init receives.
   */
  InitConfiguration initConfig;
  
  public void init(Context parent)
  {
    // Builds the config with update mode EVERYTIME, closable banners and interstitials, TEST run
    // mode and the smart banner size.
    this.initConfig = new InitConfiguration.Builder(parent).setUpdateMode(InitConfiguration.UpdateMode.EVERYTIME).setBannerCloseble(InitConfiguration.BannerSwitcher.CANCLOSED).setInstlCloseble(InitConfiguration.InstlSwitcher.CANCLOSED).setRunMode(InitConfiguration.RunMode.TEST).setAdSize(InitConfiguration.AdSize.BANNER_SMART).build();
  }
  
  public void bannerDisplay(final Activity context, final String[] keySet, final String key, final String location)
  {
    // All view lookups, removals and addContentView happen inside this Runnable, so the method may
    // be called from any thread.
    context.runOnUiThread(new Runnable()
    {
      public void run()
      {
        AdViewBannerManager.getInstance(context).init(initConfig, keySet);
        View view = AdViewBannerManager.getInstance(context).getAdViewLayout(context, key);
        // Detach the banner view from wherever it was attached before adding it again
        if (view != null)
        {
          ViewGroup rootView = (ViewGroup)context.findViewById(android.R.id.content);
          for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) == view) {
              rootView.removeView(view);
            }
          }
        }
        if (view != null)
        {
          // addContentView throws IllegalStateException for a view that already has a parent, so
          // the view is detached from any other parent too.
          ViewGroup parent = (ViewGroup)view.getParent();
          if (parent != null) {
            parent.removeView(view);
          }
        }
        // The request is issued even when no view was returned; only the placement below is
        // skipped then.
        AdViewBannerManager.getInstance(context).requestAd(context, key, new AdViewBannerListener()
        {
          public void onAdReady(String readyKey)
          {
            Log.i(TAG, "onAdReady");
          }
          
          public void onAdFailed(String failedKey)
          {
            Log.i(TAG, "onAdFailed");
          }
          
          public void onAdDisplay(String displayedKey)
          {
            Log.i(TAG, "onAdDisplay");
          }
          
          public void onAdClose(String key)
          {
            Log.i(TAG, "onAdClose");
            ViewGroup rootView = (ViewGroup)context.findViewById(android.R.id.content);
            if (rootView != null) {
              rootView.removeView(rootView.findViewWithTag(key));
            }
          }
          
          public void onAdClick(String clickedKey)
          {
            Log.i(TAG, "onAdClick");
          }
        });
        if (view == null) {
          return;
        }
        // This tag is the link onAdClose and ondestroyDisplay use to locate the view.
        view.setTag(key);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // location "0" puts the banner at the top center, anything else at the bottom center
        if (!TextUtils.isEmpty(location) && location.equals("0")) {
          params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
          params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        context.addContentView(view, params);
      }
    });
  }
  
  public void ondestroyDisplay(Context con)
  {
    // Removes the view under the content root whose tag equals ADTools.getKey(con), which is the
    // banner only if that key matches the one used in bannerDisplay.
    String key = ADTools.getKey(con);
    // The cast requires con to be an Activity.
    ViewGroup root = (ViewGroup)((Activity)con).findViewById(android.R.id.content);
    if (root != null)
    {
      View view = root.findViewWithTag(key);
      root.removeView(view);
    }
  }
  
  /**
   * Requests an interstitial and shows it from onAdRecieved using the key given here, not the
   * callback's; failures are only logged.
   */
  public void instlDisplay(final Context context, String[] keySet, final String key)
  {
    AdViewInstlManager.getInstance(context).init(this.initConfig, keySet);
    AdViewInstlManager.getInstance(context).requestAd(context, key, new AdViewInstlListener()
    {
      public void onAdRecieved(String receivedKey)
      {
        AdViewInstlManager.getInstance(context).showAd(context, key);
      }
      
      public void onAdFailed(String key)
      {
        Log.e(TAG, "AdViewInstlManager:onReceiveAdFailed");
      }
      
      public void onAdDisplay(String key) {}
      
      public void onAdDismiss(String key) {}
      
      public void onAdClick(String key) {}
    });
  }
  
  public void spreadScreenDisplay(final Context context, String[] keySet, final String key, ViewGroup contentLayout)
  {
    AdViewSpreadManager.getInstance(context).init(this.initConfig, keySet);
    // getIdentifier returns 0 when the app has no drawable named spread_logo, so the logo id
    // depends on resources resolved by name at run time.
    AdViewSpreadManager.getInstance(context).setSpreadLogo(context.getResources().getIdentifier("spread_logo", "drawable", context.getPackageName()));
    AdViewSpreadManager.getInstance(context).setSpreadBackgroudColor(Color.WHITE);
    AdViewSpreadManager.getInstance(context).setSpreadNotifyType(1);
    
    // Both onAdFailed and onAdClose call jump, so the splash screen hands off to the main activity
    // whether or not an ad was shown; a received ad only logs.
    AdViewSpreadManager.getInstance(context).request(context, key, contentLayout, new AdViewSpreadListener()
    {
      public void onAdSpreadNotifyCallback(String key, ViewGroup contentLayout, int req, int w) {}
      
      public void onAdRecieved(String key)
      {
        Log.e(TAG, "AdViewSpreadManager:onAdRecieved");
      }
      
      public void onAdFailed(String key)
      {
        jump(context);
      }
      
      public void onAdDisplay(String key) {}
      
      public void onAdClose(String key)
      {
        jump(context);
      }
      
      public void onAdClick(String key) {}
    });
  }
  
  /**
   * Reads the target class name from the string resource named MainActivity, starts it, then
   * finishes context, which must be an Activity or the cast fails.
   */
  private void jump(Context context)
  {
    Intent intent = new Intent();
    intent.setClassName(context, context.getString(context.getResources().getIdentifier("MainActivity", "string", context.getPackageName())));
    context.startActivity(intent);
    ((Activity)context).finish();
  }
  
  /**
   * Only loads the video; every callback just logs, and playback happens separately in
   * videoDisplay.
   */
  public void videoRequest(final Context context, String[] keySet, String key)
  {
    AdViewVideoManager.getInstance(context).init(this.initConfig, keySet);
    AdViewVideoManager.getInstance(context).requestAd(context, key, new AdViewVideoListener()
    {
      public void onAdRecieved(String key)
      {
        Log.e("videoRequest", "onAdRecieved");
      }
      
      public void onAdPlayStart(String key)
      {
        Log.e("videoRequest", "onAdPlayStart");
      }
      
      public void onAdPlayEnd(String key, Boolean isSkip)
      {
        Log.e("videoRequest", "onAdPlayEnd");
      }
      
      public void onAdFailed(String key)
      {
        Log.e("videoRequest", "onAdFailed");
      }
      
      public void onAdClose(String key)
      {
        Log.e("videoRequest", "onAdClose");
      }
    });
  }
  
  /**
   * Ignores keySet and calls no init, so it relies on an earlier videoRequest having initialized
   * the manager and loaded an ad for this key.
   */
  public void videoDisplay(Context context, String[] keySet, String key)
  {
    AdViewVideoManager.getInstance(context).playVideo(context, key);
  }
}
