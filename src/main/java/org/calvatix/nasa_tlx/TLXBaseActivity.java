package org.calvatix.nasa_tlx;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for activity with default theme functions
 */
public abstract class TLXBaseActivity extends AppCompatActivity {
    private Boolean use_dark_theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here once, before getThemeSetting, which reads prefs without a null check.
        if (AppDataHolder.prefs == null) {
            // The storage of the preferences should preferably live outside of a
            // single activity, as most preferences are NOT activity-specific
            AppDataHolder.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Remembered so that onResume can detect a theme change made in another screen.
        use_dark_theme = getThemeSetting();
        // Applied before a subclass inflates its layout, which happens after super.onCreate
        // returns.
        TLXBaseActivity.setTheme(this);
    }

    public static void setTheme(Context current_context) {
        current_context.setTheme(getThemeSetting() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    protected static Boolean getThemeSetting() {
        return AppDataHolder.prefs.getBoolean("use_dark_theme", false);
    }

    protected AlertDialog.Builder getAlertDialogBuilder() {
        return new AlertDialog.Builder(this, getThemeSetting() ?
                R.style.AlertDarkTheme : R.style.AlertTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restart the activity in case the theme has been changed
        if (use_dark_theme != getThemeSetting()) {
            // Recreating the activity applies the new theme.
            recreate();
        }
    }
}
