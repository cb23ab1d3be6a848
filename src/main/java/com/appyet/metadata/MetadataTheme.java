package com.appyet.metadata;

/**
 * Colours of the app's theme, each "#RRGGBB".
 */
public class MetadataTheme {

    public boolean IsDarkTheme;

    /**
     * Initial values of a fresh theme; ThemeManager parses each with Color.parseColor.
     */
    public String ActionBarBgColor = "#1565C0";

    public String FloatActionButtonBgColor = "#FF5722";

    public String PrimaryBgColor = "#1565C0";

}
