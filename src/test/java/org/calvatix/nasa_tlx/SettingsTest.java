/*
 * Opens the settings screen from the task list's menu and checks several things: how picked files
 * become preferences and summaries, how a changed tasks file reaches the list when settings
 * return, how editing the tasks file is launched or explained in a dialog, and how the dark theme
 * setting restyles the screens. Pickers are answered by hand. The preference's click listener
 * runs, the started intent is taken from the shadow, and a result with a file URI is sent back.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** Jobs 9 and 10: the settings screen from the task list's menu, and the dark theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    private SettingsActivity settings;
    /**
     * The intent the task list used to start settings, kept so the test can later answer it as if
     * settings had closed.
     */
    private Intent settingsIntent;

    @Before
    public void openSettings() {
        main = Ui.startMain(true);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Peeking leaves the intent queued so that Ui.next can still take it.
        settingsIntent = shadowOf(main).peekNextStartedActivityForResult().intent;
        settings = Ui.next(main, SettingsActivity.class);
    }

    private Preference pref(String key) {
        // The preferences live in a platform PreferenceFragment placed in android.R.id.content.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    /** Taps the preference and answers the activity it starts with the given file. */
    private Intent pick(String key, File file) {
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return request.intent;
    }

    @Test
    public void showsThePathsAndGoesUp() {
        // Home as up is on, and tapping it closes settings.
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(AppDataHolder.prefs.getString("tasks_filename", null), pref("tasks_filename").getSummary());
        // With no folder chosen, the summary shows TLX_results under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "TLX_results").getPath(),
                pref("result_output_directory").getSummary());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void pickedTasksFileIsStoredAndReloaded() throws Exception {
        File tasks = new File(Environment.getExternalStorageDirectory(), "mine.txt");
        try (FileWriter writer = new FileWriter(tasks)) {
            writer.write("One\nTwo\n");
        }
        Intent chooser = pick("tasks_filename", tasks);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent for text files. The picked path is stored and shown as the
        // summary.
        assertEquals("text/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertEquals(tasks.getPath(), AppDataHolder.prefs.getString("tasks_filename", null));
        assertEquals(tasks.getPath(), pref("tasks_filename").getSummary());
        // A turned settings screen still has the list reloaded.
        settings.recreate();
        Ui.idle(0);
        // Answering the task list's request, even as cancelled, makes it reload the list, which
        // now holds the two lines of mine.txt.
        shadowOf(main).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertEquals(2, AppDataHolder.tasks.size());

        // The same file again changes nothing.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        settings = Ui.next(main, SettingsActivity.class);
        pick("tasks_filename", tasks);
        // Picking the file that is already stored does not set the reload flag.
        assertFalse(AppDataHolder.prefs_changed_reload_tasks);
    }

    @Test
    public void pickedFileGivesTheOutputFolder() {
        File picked = new File(Environment.getExternalStorageDirectory(), "out/any.csv");
        pick("result_output_directory", picked);
        // For the output folder, a picked file stands for its parent folder, here out.
        assertEquals(picked.getParent(), AppDataHolder.prefs.getString("result_output_directory", null));
        assertEquals(picked.getParent(), pref("result_output_directory").getSummary());
    }

    @Test
    public void editTasksFileOpensAnEditorOrExplains() {
        Preference edit = pref("edit_tasks_file");
        // After the click the tasks file exists, and an ACTION_EDIT intent is started on a content
        // URI of the app's own provider authority, with write permission granted. When the editor
        // returns, even cancelled, the list is marked for reload.
        edit.getOnPreferenceClickListener().onPreferenceClick(edit);
        File tasks = new File(AppDataHolder.prefs.getString("tasks_filename", null));
        assertTrue(tasks.exists());
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, request.intent.getAction());
        assertEquals("org.calvatix.nasa_tlx.provider", request.intent.getData().getAuthority());
        assertTrue((request.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppDataHolder.prefs_changed_reload_tasks);

        // With checkActivities on, Robolectric starts only activities that resolve, so no editor
        // is found and the dialog shows pref_edit_tasks_error_message.
        shadowOf(settings.getApplication()).checkActivities(true);
        edit.getOnPreferenceClickListener().onPreferenceClick(edit);
        assertEquals(settings.getString(R.string.pref_edit_tasks_error_message), shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A tasks path under /proc gives the launch-failed message instead.
        AppDataHolder.prefs.edit().putString("tasks_filename", "/proc/tasks.txt").apply();
        edit.getOnPreferenceClickListener().onPreferenceClick(edit);
        assertEquals(settings.getString(R.string.pref_edit_tasks_error_launch_failed), shadowOf(
                org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * isLightTheme resolves to nonzero data for light themes.
     */
    private static boolean light(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /**
     * Looked up among resumed activities after idling, rather than reusing a held reference,
     * because the task list resumed after the theme switch is the one that must be checked.
     * Returns null if none is resumed.
     */
    private static MainActivity taskList() {
        Ui.idle(0);
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    @Test
    public void darkThemeSwitchesEveryScreen() {
        ((CheckBoxPreference) pref("use_dark_theme")).setChecked(true);
        main.onResume();
        MainActivity dark = taskList();
        assertFalse(light(dark));
        shadowOf(dark).clickMenuItem(R.id.action_turn_in);
        assertFalse(light(ShadowDialog.getLatestDialog().getContext()));
        shadowOf(dark).clickMenuItem(R.id.action_settings);
        settings = Ui.next(dark, SettingsActivity.class);
        assertFalse(light(settings));

        ((CheckBoxPreference) pref("use_dark_theme")).setChecked(false);
        dark.onResume();
        assertTrue(light(taskList()));
    }
}
