/*
 * Shows the forum settings screen for one module, with a signature preference stored under a key
 * specific to that module. The theme is reapplied on configuration changes and before each resume.
 */
package app.forum.conversation;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.bima.app.R;

import ads.banner.ThemeUtils;
import app.util.PixelLog;

public class ForumSettingsFragment extends PreferenceFragment {
	public long moduleId;
	public EditTextPreference signaturePreference;

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ThemeUtils.applyTheme(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			// Arguments are read before super.onCreate. Without ARG_MODULE_ID the host activity is
			// finished, and null arguments leave moduleId at 0.
			Bundle arguments = getArguments();
			if (arguments != null) {
				if (arguments.containsKey("ARG_MODULE_ID")) {
					moduleId = arguments.getLong("ARG_MODULE_ID");
				} else {
					getActivity().finish();
				}
			}
		} catch (Exception ex) {
			PixelLog.logException(ex);
		}

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.forum_settings);

		// the signature is stored per forum module
		signaturePreference = (EditTextPreference) findPreference("FORUM_SETTINGS_SIGNATURE");
		// The key becomes module-specific, for example "FORUM_SETTINGS_SIGNATURE_7" for module 7,
		// and the saved text is then read back under that key, with null when none is stored.
		signaturePreference.setKey("FORUM_SETTINGS_SIGNATURE_" + moduleId);
		signaturePreference.setText(signaturePreference.getSharedPreferences().getString(signaturePreference.getKey(), null));
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume runs.
		ThemeUtils.applyTheme(getActivity());
		super.onResume();
		setMenuVisibility(true);
	}
}
