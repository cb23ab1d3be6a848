package com.appyet.metadata;

/**
 * The app's banner ads: the owner's (User*) and the app builder's (Vendor*) providers and ids, and the share of the
 * banners that show the owner's ads.
 */
public class MetadataAd {

    public boolean IsValid;

    public boolean IsShowAd;

    // Percent of the banners that show the owner's ads
    public Integer UserAdAllocation;

    // "AdmobAd" or "FacebookAd"
    public String UserAdType;

    public String UserAdmobIdBanner;

    public String UserFacebookAdId;

    // "AdmobAd", "FacebookAd" or "AppYetAd" (the house banner)
    public String VendorAdType;

    public String VendorAdmobIdBanner;

    public String VendorFacebookAdId;

    // The house banner's image and the page its click opens
    public String VendorAppYetAdBannerUri;

    public String VendorAppYetAdClickUri;

}
