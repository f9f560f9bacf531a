package com.welretia.cn.manager;

import com.welretia.cn.InitConfiguration;

import java.util.Arrays;

/**
 * Part of the ad network SDK stand-in: what every manager keeps from init. A key in the key set is
 * served; any other fails.
 */
abstract class AdViewManager
{
  InitConfiguration config;
  String[] keySet = new String[0];
  
  public void init(InitConfiguration config, String[] keySet)
  {
    this.config = config;
    this.keySet = keySet == null ? new String[0] : keySet;
  }
  
  boolean serves(String key)
  {
    return key != null && Arrays.asList(this.keySet).contains(key);
  }
}
