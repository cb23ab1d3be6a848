/*
 * Base activity that wraps its context through the theme utilities and colors the status bar from
 * the theme's action bar color. It records on the shared application context whether an activity
 * is in the foreground, and fades the action bar between colors. appContext is assigned in
 * onCreate, so the other members that use it must not run before that.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.appyet.context.ApplicationContext;

import ads.banner.ThemeUtils;
import app.util.ColorUtils;
import app.util.PixelLog;

public class BaseActivity extends AppCompatActivity {

    public ApplicationContext appContext;
    public Drawable previousActionBarDrawable = null;

	@Override
	public void attachBaseContext(Context newBase) {
		super.attachBaseContext(ThemeUtils.wrapContext(newBase));
	}

	public void hideSoftKeyboard(View view) {
        if (view != null) {
      	  // A null view is ignored, because there is no window token to hide the keyboard from.
      	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      	  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before applyStatusBarColor, which reads the theme through it.
		appContext = (ApplicationContext) getApplicationContext();
		applyStatusBarColor();
	    super.onCreate(savedInstanceState);
	}

	@Override
    public void onPause() {
    	super.onPause();
    	appContext.isForeground = false;
    }

    @Override
    public void onResume() {
    	appContext.isForeground = true;
    	super.onResume();
    }
	
	public void setActionBarColor(int color) {
		ColorDrawable colorDrawable = new ColorDrawable(color);
		// The first call sets the color directly. Later calls fade from the previous color over
		// 200 ms.
		if (previousActionBarDrawable == null) {
			getSupportActionBar().setBackgroundDrawable(colorDrawable);
		} else {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] { previousActionBarDrawable, colorDrawable });
			getSupportActionBar().setBackgroundDrawable(td);
			td.startTransition(200);
		}
		// Stores the plain color drawable, not the transition, so the next fade starts from this
		// color.
		previousActionBarDrawable = colorDrawable;
	}
	
	public int getContentHeight() {
		return findViewById(android.R.id.content).getHeight();
	}
	
	public void applyStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// If anything here throws, such as an unparseable theme color, the error is logged and
			// the remaining steps are skipped.
			try {
				getWindow().setStatusBarColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor));
				// Dark status bar icons unless the contrast color is white
				if (ColorUtils.getContrastColorForHex(appContext.themeManager.getTheme().ActionBarBgColor) != Color.WHITE) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			} catch (Exception ex) {
				PixelLog.logException(ex);
			}
		}
	}
	
}
