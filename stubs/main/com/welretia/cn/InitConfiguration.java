package com.welretia.cn;

import android.content.Context;

/**
 * Stand-in for the ad network SDK's configuration (the network is not rebuilt). The stand-in
 * serves every ad alike whatever the update mode, run mode, interstitial switch or size, so it
 * keeps only whether banners may be closed.
 */
public class InitConfiguration
{
  public enum UpdateMode { EVERYTIME }
  
  public enum BannerSwitcher { CANCLOSED }
  
  public enum InstlSwitcher { CANCLOSED }
  
  public enum RunMode { TEST }
  
  public enum AdSize { BANNER_SMART }
  
  private final BannerSwitcher bannerSwitcher;
  
  private InitConfiguration(BannerSwitcher bannerSwitcher)
  {
    this.bannerSwitcher = bannerSwitcher;
  }
  
  public boolean isBannerCloseble()
  {
    return this.bannerSwitcher == BannerSwitcher.CANCLOSED;
  }
  
  public static class Builder
  {
    private BannerSwitcher bannerSwitcher;
    
    public Builder(Context context) {}
    
    public Builder setUpdateMode(UpdateMode updateMode)
    {
      return this;
    }
    
    public Builder setBannerCloseble(BannerSwitcher bannerSwitcher)
    {
      this.bannerSwitcher = bannerSwitcher;
      return this;
    }
    
    public Builder setInstlCloseble(InstlSwitcher instlSwitcher)
    {
      return this;
    }
    
    public Builder setRunMode(RunMode runMode)
    {
      return this;
    }
    
    public Builder setAdSize(AdSize adSize)
    {
      return this;
    }
    
    public InitConfiguration build()
    {
      return new InitConfiguration(this.bannerSwitcher);
    }
  }
}
