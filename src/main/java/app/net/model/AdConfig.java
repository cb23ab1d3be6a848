package app.net.model;

public class AdConfig {
    public Boolean enabled;
    public Boolean userAd;
    public String adType;
}
