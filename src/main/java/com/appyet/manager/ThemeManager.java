/*
 * Derives the app's colours from the metadata theme, read again on each call with no cache. Colour
 * strings go through Color.parseColor, which accepts forms such as "#RRGGBB" and throws
 * IllegalArgumentException on a string it cannot parse. The progress and badge colours reuse the
 * accent, and badge text takes a contrasting colour. applyItemStyle styles an article row's texts,
 * card and frame from resource colours picked by the dark flag.
 */
package com.appyet.manager;

import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataTheme;
import com.bima.app.R;
import com.google.android.material.card.MaterialCardView;

import app.util.ColorUtils;
import app.util.DimensionUtils;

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
        // Text on a badge must stay readable whatever accent the metadata sets.
        return ColorUtils.getContrastColor(getBadgeBackgroundColor());
    }

    /**
     * The colours of an article row by theme, its title dimmed once read; its card lies flat in the *_FLAT layouts.
     */
    public void applyItemStyle(boolean isRead, TextView title, TextView pubDate, TextView snippet, TextView podcastText, TextView subtitle,
                               View view1, View view2, View view3, MaterialCardView card, RelativeLayout frame, String layoutMode) {
        Resources res = appContext.getResources();
        // Titles of unread rows get the strong colour. Read titles and every other text get the
        // footer colour.
        int textColor = res.getColor(isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title);
        int footerColor = res.getColor(isDarkTheme() ? R.color.theme_dark_footer : R.color.theme_light_footer);
        for (TextView view : new TextView[]{title, snippet, pubDate, podcastText, subtitle}) {
            // Null views are skipped, so a layout without some of these texts can pass null for
            // them.
            if (view != null) {
                view.setTextColor(view == title && !isRead ? textColor : footerColor);
            }
        }
        // The card and the frame share one background: the main background in dark theme, the card
        // colour in light theme.
        int background = res.getColor(isDarkTheme() ? R.color.main_background_dark : R.color.card_background_light);
        if (card != null) {
            card.setCardBackgroundColor(background);
            // layoutMode must not be null when a card is given. For example, "CARD_LIST_FLAT"
            // gives elevation 0, and "CARD_LIST" gives 2dp in pixels.
            card.setCardElevation(layoutMode.contains("FLAT") ? 0 : DimensionUtils.dpToPxFloat(appContext, 2));
        }
        if (frame != null) {
            frame.setBackgroundColor(background);
        }
    }
}
