package app.net.model;

/**
 * One ad network of the banner's waterfall: its type (AdmobAd, FacebookAd or AppYetAd), and whether the owner's ad ids
 * (User*) or the app builder's (Vendor*) are used.
 */
public class AdConfig {
    /**
     * Boxed, so a flag the configuration leaves out stays null.
     */
    public Boolean enabled;
    public Boolean userAd;
    public String adType;
}
