package com.welretia.cn;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's configuration (the network is not rebuilt): it keeps what the
 * builder was given; the managers read whether banners may be closed.
 */
public class InitConfiguration
{
  public enum UpdateMode { EVERYTIME }
  
  public enum BannerSwitcher { CANCLOSED }
  
  public enum InstlSwitcher { CANCLOSED }
  
  public enum RunMode { TEST }
  
  public enum AdSize { BANNER_SMART }
  
  private final Context context;
  private final UpdateMode updateMode;
  private final BannerSwitcher bannerSwitcher;
  private final InstlSwitcher instlSwitcher;
  private final RunMode runMode;
  private final AdSize adSize;
  
  private InitConfiguration(Builder builder)
  {
    this.context = builder.context;
    this.updateMode = builder.updateMode;
    this.bannerSwitcher = builder.bannerSwitcher;
    this.instlSwitcher = builder.instlSwitcher;
    this.runMode = builder.runMode;
    this.adSize = builder.adSize;
  }
  
  public boolean isBannerCloseble()
  {
    return this.bannerSwitcher == BannerSwitcher.CANCLOSED;
  }
  
  public static class Builder
  {
    private final Context context;
    private UpdateMode updateMode;
    private BannerSwitcher bannerSwitcher;
    private InstlSwitcher instlSwitcher;
    private RunMode runMode;
    private AdSize adSize;
    
    public Builder(Context context)
    {
      this.context = context;
    }
    
    public Builder setUpdateMode(UpdateMode updateMode)
    {
      this.updateMode = updateMode;
      return this;
    }
    
    public Builder setBannerCloseble(BannerSwitcher bannerSwitcher)
    {
      this.bannerSwitcher = bannerSwitcher;
      return this;
    }
    
    public Builder setInstlCloseble(InstlSwitcher instlSwitcher)
    {
      this.instlSwitcher = instlSwitcher;
      return this;
    }
    
    public Builder setRunMode(RunMode runMode)
    {
      this.runMode = runMode;
      return this;
    }
    
    public Builder setAdSize(AdSize adSize)
    {
      this.adSize = adSize;
      return this;
    }
    
    public InitConfiguration build()
    {
      return new InitConfiguration(this);
    }
  }
}
