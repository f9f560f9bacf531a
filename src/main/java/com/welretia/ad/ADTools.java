package com.welretia.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Reads the app's ad settings from the manifest.
 */
public class ADTools
{
  private static final String TAG = ADTools.class.getSimpleName();
  
  /**
   * The banner key, from the manifest's meta-data AD_KEY; null when it is not there.
   */
  public static String getKey(Context context)
  {
    try
    {
      // Without GET_META_DATA the metaData bundle is null.
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = info.metaData;
      // getString also returns null when AD_KEY holds a value that is not a string.
      return metaData == null ? null : metaData.getString("AD_KEY");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Log.e(TAG, "getKey", e);
      return null;
    }
  }
}
