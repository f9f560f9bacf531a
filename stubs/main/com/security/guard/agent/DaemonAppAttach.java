package com.security.guard.agent;

import android.content.Context;

/**
 * Stand-in for the outside protection library's DaemonAppAttach, which is not served: it only
 * keeps the context that the application hands it.
 */
public class DaemonAppAttach
{
  private static Context context;
  
  public static void init(Context base)
  {
    context = base;
  }
  
  public static Context getContext()
  {
    return context;
  }
}
