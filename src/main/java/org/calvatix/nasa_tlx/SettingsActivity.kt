/*
 * Hosts the preference screen: the activity swaps in a PreferenceFragment built from the
 * preferences XML, which shows the tasks file and result output directory as summaries and lets
 * the user pick them through the system content picker. Picked URIs come back in onActivityResult,
 * are turned into paths by PathUtil.getPath and written to AppDataHolder.prefs. Picking a
 * different tasks file or returning from the external editor sets
 * AppDataHolder.prefs_changed_reload_tasks, which onCreate clears on first entry. The edit entry
 * makes sure the tasks file exists and hands it to an editor app through a FileProvider URI with
 * read and write grants.
 */
package org.calvatix.nasa_tlx

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.view.MenuItem

import androidx.core.app.NavUtils
import androidx.core.content.FileProvider

import java.io.File

/**
 * Activity that presents the application settings.
 */

class SettingsActivity : AppCompatPreferenceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared on entry, not when the screen is recreated, and set again only when the tasks
        // file is picked or edited here, so the flag tells whether tasks must be reloaded.
        if (savedInstanceState == null) AppDataHolder.prefs_changed_reload_tasks = false
        setupActionBar()
        // This runs on every creation, so after recreation the restored fragment is replaced by a
        // new instance.
        fragmentManager.beginTransaction().replace(android.R.id.content, SettingsPreferenceFragment()).commit()
    }

    /**
     * Shows the Up button in the action bar.
     */
    private fun setupActionBar() {
        val actionBar = supportActionBar
        // The Up arrow shown here is handled in onMenuItemSelected.
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        // Up is always consumed: if the superclass does not handle it, the activity goes to its
        // declared parent in the same task, and true is returned either way.
        if (item.itemId == android.R.id.home) {
            @Suppress("DEPRECATION")
            if (!super.onMenuItemSelected(featureId, item)) {
                NavUtils.navigateUpFromSameTask(this)
            }
            return true
        }
        return super.onMenuItemSelected(featureId, item)
    }

    override fun onIsMultiPane(): Boolean {
        // Two panes are used only on extra-large screens.
        return isXLargeTablet(this)
    }

    override fun isValidFragment(fragmentName: String): Boolean {
        // Only these two fragment class names may be attached by name; any other name is refused.
        return PreferenceFragment::class.java.name == fragmentName
                || SettingsPreferenceFragment::class.java.name == fragmentName
    }

    companion object {


        /**
         * A preference value change listener that updates the preference's summary
         * to reflect its new value.
         */
        private val sBindPreferenceSummaryToValueListener: Preference.OnPreferenceChangeListener = object: Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, value: Any): Boolean {
                // Every value is handled as a string, so non-string values show their toString
                // form.
                val stringValue = value.toString()

                // Example: with entries "Red","Blue" and values "r","b", the value "b" gives index
                // 1 and the summary "Blue"; a value not in the list gives -1 and clears the
                // summary.
                if (preference is ListPreference) {
                    // For list preferences, look up the correct display value in
                    // the preference's 'entries' list.
                    val index = preference.findIndexOfValue(stringValue)

                    // Set the summary to reflect the new value.
                    preference.summary = if (index >= 0)
                        preference.entries[index]
                    else
                        null

                } else {
                    // For all other preferences, set the summary to the value's
                    // simple string representation.
                    preference.summary = stringValue
                }
                // Returning true accepts the change, so the preference stores the new value.
                return true
            }
        }

        /**
         * Helper method to determine if the device has an extra-large screen.
         */
        @Suppress("DEPRECATION")
        private fun isXLargeTablet(context: Context): Boolean {
            // The screen-size bits of screenLayout are masked out; Kotlin's infix and binds
            // tighter than >=, so the masked size is compared, true for XLARGE and larger.
            return (context.resources.configuration.screenLayout
                    and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_XLARGE)
        }

        /**
         * Binds a preference's summary to its value. More specifically, when the
         * preference's value is changed, its summary (line of text below the
         * preference title) is updated to reflect the value. The summary is also
         * immediately updated upon calling this method. The exact display format is
         * dependent on the type of preference.

         * @see .sBindPreferenceSummaryToValueListener
         */
        private fun bindPreferenceSummaryToValue(preference: Preference) {
            // Set the listener to watch for value changes.
            preference.onPreferenceChangeListener = sBindPreferenceSummaryToValueListener

            // Trigger the listener immediately with the preference's
            // current value.
            sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.context)
                            .getString(preference.key, ""))
        }
    }

    /**
     * Shows the application preferences.
     */
    @Suppress("DEPRECATION")
    class SettingsPreferenceFragment : PreferenceFragment() {
        /**
         * The three request codes differ so onActivityResult can tell which picker or editor
         * returned.
         */
        val TASKS_FILENAME_REQUEST_CODE = 1
        val RESULT_OUTPUT_DIRECTORY_REQUEST_CODE = 2
        val EDIT_TASKS_FILE_REQUEST_CODE = 3

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            addPreferencesFromResource(R.xml.preferences)
            setHasOptionsMenu(true)

            // Show the current values of these preferences as their summaries.
            bindPreferenceSummaryToValue(findPreference("tasks_filename"))
            bindPreferenceSummaryToValue(findPreference("result_output_directory"))

            val taskFileNamePreference = findPreference("tasks_filename")
            // findPreference returns null when the key is missing from the XML, so each click
            // listener is attached only when its entry exists.
            if (taskFileNamePreference != null) {
                taskFileNamePreference.onPreferenceClickListener =
                        object : Preference.OnPreferenceClickListener {
                            override fun onPreferenceClick(preference: Preference?): Boolean {
                                var chooseFile = Intent(Intent.ACTION_GET_CONTENT)
                                chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
                                chooseFile.type = "text/*"
                                // Any openable text type is accepted, and the chooser (no title)
                                // asks the user each time which app should supply the file.
                                chooseFile = Intent.createChooser(chooseFile, null)
                                startActivityForResult(
                                    chooseFile, TASKS_FILENAME_REQUEST_CODE
                                )
                                return true
                            }
                        }
            }

            val outputDirPreference = findPreference("result_output_directory")
            if (outputDirPreference != null) {
                outputDirPreference.onPreferenceClickListener =
                        object : Preference.OnPreferenceClickListener {
                            override fun onPreferenceClick(preference: Preference?): Boolean {
                                // Use ACTION_GET_CONTENT; the parent directory of the chosen file is taken
                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                // Any file type is accepted, because only the folder of the chosen
                                // file is kept.
                                intent.type = "*/*"
                                startActivityForResult(
                                    intent,
                                    RESULT_OUTPUT_DIRECTORY_REQUEST_CODE
                                )
                                return true
                            }
                        }
            }

            val editTaskFileNamePreference = findPreference("edit_tasks_file")
            if (editTaskFileNamePreference != null) {
                editTaskFileNamePreference.onPreferenceClickListener =
                        Preference.OnPreferenceClickListener { preference ->
                            val tasksFileName =
                                AppDataHolder.prefs.getString("tasks_filename", null)

                            val editIntent = Intent(Intent.ACTION_EDIT)
                            try {
                                // The URI is built from the stored path before the file is
                                // checked; a null path makes the File constructor throw, and a
                                // path outside the provider's configured roots makes getUriForFile
                                // throw, both landing in the outer catch.
                                val uri = FileProvider.getUriForFile(
                                    preference.context, "org.calvatix.nasa_tlx.provider", File(tasksFileName)
                                )
                                editIntent.type = "text/*"
                                editIntent.data = uri
                                // These grants let the editor app read and write the file through
                                // the URI.
                                editIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                editIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                                val tasksFileObj = File(tasksFileName!!)
                                // A missing file is created, with its parent folders, so the
                                // editor has something to open.
                                if (!tasksFileObj.exists()) {
                                    tasksFileObj.parentFile.mkdirs()
                                    tasksFileObj.createNewFile()
                                }

                                try {
                                    // Only ActivityNotFoundException, when no app handles
                                    // ACTION_EDIT for text, gets the edit-error message; other
                                    // failures go to the outer catch.
                                    startActivityForResult(
                                        editIntent,
                                        EDIT_TASKS_FILE_REQUEST_CODE
                                    )
                                } catch (activityNotFound: ActivityNotFoundException) {
                                    AlertDialog.Builder(preference.context)
                                        .setTitle(
                                            resources.getString(
                                                R.string.pref_edit_tasks_error_title
                                            )
                                        )
                                        .setMessage(
                                            resources.getString(
                                                R.string.pref_edit_tasks_error_message
                                            )
                                        )
                                        .setPositiveButton(
                                            resources.getString(android.R.string.ok)
                                        ) { dialogInterface, i -> dialogInterface.dismiss() }
                                        .show()
                                }
                            } catch (exception: Exception) {
                                // Any other exception while building the URI, creating the file or
                                // starting the editor ends here with the launch-failed message.
                                AlertDialog.Builder(preference.context)
                                    .setTitle(resources.getString(R.string.pref_edit_tasks_error_title))
                                    .setMessage(resources.getString(R.string.pref_edit_tasks_error_launch_failed))
                                    .setPositiveButton(
                                        resources.getString(
                                            android.R.string.ok
                                        )
                                    ) { dialogInterface, i -> dialogInterface.dismiss() }
                                    .show()
                            }

                            // Returning true marks the click as handled.
                            true
                        }
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Only a successful pick changes a setting; the edit request is handled after this
            // block whatever the result.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == TASKS_FILENAME_REQUEST_CODE) {
                    val uri = data?.data
                    // A null path leaves the setting unchanged.
                    val path = PathUtil.getPath(activity.applicationContext, uri)
                    val oldTasksFileName =
                        AppDataHolder.prefs.getString("tasks_filename", null)

                    // Saved only when a path came back and differs from the stored one, so picking
                    // the same file again triggers no reload; the summary is set by hand because a
                    // direct prefs edit does not pass through the bound change listener.
                    if (path != null && path != oldTasksFileName) {
                        AppDataHolder.prefs.edit().putString("tasks_filename", path).apply()
                        val pref = findPreference("tasks_filename")
                        pref.summary = path
                        AppDataHolder.prefs_changed_reload_tasks = true
                    }
                } else if (requestCode == RESULT_OUTPUT_DIRECTORY_REQUEST_CODE) {
                    val uri = data?.data
                    // Use the parent directory of the chosen file
                    var path = PathUtil.getPath(activity.applicationContext, uri)
                    if (path != null) {
                        val lastSlashIndex = path.lastIndexOf(File.separator)
                        // The cut at the last separator keeps the folder:
                        // "/storage/a/tlx/result.csv" becomes "/storage/a/tlx".
                        path = path.substring(0, lastSlashIndex)
                    }
                    val oldOutputDir = AppDataHolder.prefs.getString(
                        "result_output_directory", null
                    )

                    if (path != null && path != oldOutputDir) {
                        AppDataHolder.prefs.edit().putString("result_output_directory", path)
                            .apply()
                        val pref = findPreference("result_output_directory")
                        pref.summary = path
                    }
                }
            }

            // This sits outside the RESULT_OK check, so tasks are marked for reload even if the
            // editor returns a cancel.
            if (requestCode == EDIT_TASKS_FILE_REQUEST_CODE) {
                AppDataHolder.prefs_changed_reload_tasks = true
            }

            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
