package org.calvatix.nasa_tlx;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Lists the tasks, taken from the tasks file or, failing that, from the default resource array.
 */
public class MainActivity extends TLXBaseActivity {

    //  The main activity of the TLX program, listing the tasks.
    private ArrayList<Task> tasks;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set default values assigned in XML resource file
        setDefaultPreferences();
        // Put a proper app icon with border

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable d = ContextCompat.getDrawable(this, R.mipmap.ic_launcher);
        // Right inset of 40 pixels keeps space between the icon and the title.
        InsetDrawable insetDrawable = new InsetDrawable (d, 0, 0, 40, 0);
        getSupportActionBar().setIcon(insetDrawable);

        // Read task strings from file
        loadTasks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent settings = new Intent(this, SettingsActivity.class);
                startActivityForResult(settings, 1);
                return true;
            case R.id.action_about:
                Intent about = new Intent(this, AboutActivity.class);
                startActivity(about);
                return true;
            case R.id.user_guide:
                Intent guide = new Intent(this, UserGuideActivity.class);
                startActivity(guide);
                return true;
            case R.id.action_turn_in:
                // Check that all results are done.
                boolean all_completed = true;
                // &= does not short-circuit, so every task is checked. An empty list counts as all
                // completed.
                for (Task task : tasks) {
                    all_completed &= task.is_completed();
                }
                if (!all_completed){
                    // Incomplete tasks only ask for confirmation. Proceeding clears the results
                    // the same way.
                    getAlertDialogBuilder()
                            .setTitle(getResources().getString(R.string.turn_in_warning_title))
                            .setMessage(getResources().getString(R.string.turn_in_warning_question))
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.turn_in_proceed), new DialogInterface.OnClickListener(){
                                // Positive button
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    turn_in_results();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.turn_in_cancel), new DialogInterface.OnClickListener(){
                                // Negative button
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(R.drawable.ic_warning_24px)
                            .show();
                } else { // All tasks completed. Turn in results.
                    turn_in_results();
                }
                break;
            default:
                break;
        }

        // Returns true for every item, including ones not handled above.
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh the TextViews states after edit occurs
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null when permission is not granted yet, the file cannot be read, or it has no
     * lines. Each line, blank ones included, becomes one task.
     */
    private ArrayList<Task> loadTasksFromFile(String tasks_filename){
        // Open file referenced in tasks_filename.
        ArrayList<Task> tasks = null;
        try {
            // see if permission has been granted
            if (new PermissionHandler(this).checkAndRequestPermissions()) {
                File tasks_file = new File(tasks_filename);
                // Read lines from file and get task strings.
                BufferedReader br = new BufferedReader(new FileReader(tasks_file));
                String line;
                while ((line = br.readLine()) != null) {
                    // The list is created only on the first line, so an empty file gives null and
                    // the caller uses the defaults.
                    if (tasks == null){
                        tasks = new ArrayList<>();
                    }
                    tasks.add(new Task(line));
                }
                br.close();
            }
        } catch(IOException e){
            // Reading failed: discard any partially read tasks.
            tasks = null;
        }
        return tasks;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first requested permission's result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Restart activity with permission granted.
            recreate();
        } else{
            // Permission denied
            // Open alert dialog to warn that permission has been denied.
                getAlertDialogBuilder()
                        .setTitle(getResources().getString(R.string.permissions_denied_title))
                        .setMessage(getResources().getString(R.string.permissions_denied_message))
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // Positive button
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setIcon(R.drawable.ic_warning_24px)
                        .show();
        }
    }

    private void setDefaultPreferences(){
        // Set default values assigned in XML resource file
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        // Both paths are written only when tasks_filename is absent, so paths the user already set
        // are kept.
        if (!AppDataHolder.prefs.contains("tasks_filename")) {
            AppDataHolder.prefs.edit()
                    .putString("tasks_filename", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.tasks_filename_default))
                    .putString("result_output_directory", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.result_output_directory_default))
                    .apply();
        }
    }

    public void loadTasks(){
        // Read task strings from file
        tasks = loadTasksFromFile(AppDataHolder.prefs.getString("tasks_filename", null));
        // If file didn't open or permission denied then tasks is null.
        if (tasks == null){
            // Create list of default tasks from resource array.
            String[] default_tasks = getResources().getStringArray(R.array.default_tasks);
            tasks = new ArrayList<>();
            for (String task : default_tasks){
                tasks.add(new Task(task));
            }
        }
        // Store tasks in singleton holder.
        AppDataHolder.setTasksArrayList(tasks);

        mRecyclerView = findViewById(R.id.taskListRecyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A new adapter is built on every load so that it refers to the new list.
        mAdapter = new taskListAdapter(this, tasks);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh task list if tasks location changed.
        if (AppDataHolder.prefs_changed_reload_tasks){
            loadTasks();
        }
    }

    /**
     * Clears the name and every task's results. Nothing is saved here.
     */
    private void turn_in_results(){
        // Clear the name.
        ((EditText) findViewById(R.id.nameEdit)).setText("");
        for (Task task : tasks){
            task.clear_results();
        }
        mAdapter.notifyDataSetChanged();
    }

}
