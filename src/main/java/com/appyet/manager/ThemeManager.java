package com.appyet.manager;

import android.graphics.Color;

import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataTheme;

import app.util.ColorUtils;

/**
 * The app's theme: dark or light, and its colours, from the metadata.
 */
public class ThemeManager {

    public final ApplicationContext appContext;

    public ThemeManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public MetadataTheme getTheme() {
        return appContext.metadata.MetadataTheme;
    }

    public boolean isDarkTheme() {
        return getTheme().IsDarkTheme;
    }

    public int getPrimaryColor() {
        return Color.parseColor(getTheme().PrimaryBgColor);
    }

    public int getSecondaryColor() {
        return Color.parseColor(getTheme().ActionBarBgColor);
    }

    public int getAccentColor() {
        return Color.parseColor(getTheme().FloatActionButtonBgColor);
    }

    public int getProgressColor() {
        return getAccentColor();
    }

    public int getBadgeBackgroundColor() {
        return getAccentColor();
    }

    public int getBadgeTextColor() {
        return ColorUtils.getContrastColor(getBadgeBackgroundColor());
    }
}
