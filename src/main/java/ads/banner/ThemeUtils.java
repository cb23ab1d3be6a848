package ads.banner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Color;

import com.appyet.context.ApplicationContext;

import app.ui.base.BaseActivity;

/**
 * Applies the app's theme and language to its activities.
 */
public class ThemeUtils {

    /**
     * Re-applies the theme to a running activity: the status bar and, when it has one, the action bar.
     */
    public static void applyTheme(Activity activity) {
        // Only BaseActivity has the status bar and action bar setters, so other activities are
        // left as they are.
        if (!(activity instanceof BaseActivity)) {
            return;
        }
        BaseActivity baseActivity = (BaseActivity) activity;
        baseActivity.applyStatusBarColor();
        if (baseActivity.getSupportActionBar() != null) {
            // Activities without an action bar get only the status bar color.
            baseActivity.setActionBarColor(Color.parseColor(baseActivity.appContext.themeManager.getTheme().ActionBarBgColor));
        }
    }

    /**
     * The context with the app's language and its layout direction.
     */
    public static Context wrapContext(Context context) {
        ApplicationContext appContext = (ApplicationContext) context.getApplicationContext();
        // A copy of the current configuration, so that only the locale changes and density,
        // orientation and the rest stay as the context has them.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // setLocale also sets the layout direction from the locale, so right-to-left languages
        // flip the layout.
        configuration.setLocale(appContext.getLocale());
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
