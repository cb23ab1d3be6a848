package app.net.model;

public class AdSettings2 {
    public Boolean enabled;
    public Boolean visible;
    public String unitId;
}
