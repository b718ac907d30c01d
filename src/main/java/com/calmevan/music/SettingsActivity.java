/*
 * A settings screen that hosts a preference fragment inflated from R.xml.settings. A theme change
 * updates Separators.themeId at once, and an offline change updates the AppState singleton.
 */
package com.calmevan.music;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import app.ads.AppState;
import app.ads.ConnectivityChecker;
import app.ads.Separators;

/**
 * Theme and offline mode. A new theme takes effect when the main screen resumes.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window is built in it.
        MusicApplication.applyTheme(this);
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.settings, rootKey);
            findPreference(MusicApplication.PREF_THEME).setOnPreferenceChangeListener((preference, value) -> {
                // The list preference delivers its value as a string, parsed the same way as in
                // MusicApplication.onCreate.
                Separators.themeId = Integer.parseInt((String) value);
                return true;
            });
            findPreference(AppUtils.PREF_OFFLINE_MODE).setOnPreferenceChangeListener((preference, value) -> {
                AppState state = AppState.getInstance(requireContext());
                // Offline holds if the switch is on or the device has no connection, so turning
                // the switch off while disconnected leaves offline true; returning true lets the
                // value be saved.
                state.offline = (Boolean) value || !new ConnectivityChecker().isConnected(requireContext());
                return true;
            });
        }
    }
}
