/*
 * Pairs an ad's view with a date and lists the two supported ad providers.
 */
package app.net.model;

import android.view.View;

import java.util.Date;

public class AdInfo {
    public enum AdProvider {
        Admob,
        Facebook
    }

    public View view;
    public Date date;
}
