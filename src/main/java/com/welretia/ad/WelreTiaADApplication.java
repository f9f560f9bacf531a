/*
 * Application subclass that, when the framework attaches its base context, logs and hands that
 * context to DaemonAppAttach.init, ahead of onCreate.
 */
package com.welretia.ad;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.security.guard.agent.DaemonAppAttach;

public class WelreTiaADApplication
  extends Application
{
  private static final String TAG = WelreTiaADApplication.class.getSimpleName();
  
  public void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);
    Log.d(TAG, "Invoke SuperSDK attachBaseContext");
    DaemonAppAttach.init(base);
  }
}
