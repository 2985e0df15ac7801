package org.calvatix.nasa_tlx;

import android.content.SharedPreferences;

import java.util.ArrayList;

/* This class serves as an intermediary to communicate data among the various activities. */

public class AppDataHolder {
    // Singleton pattern to hold the data in as a sort of cache during the run of the app
    private final static AppDataHolder holder = new AppDataHolder();
    /**
     * Read without a null check by both activities, so it has to be assigned before either of them
     * starts.
     */
    public static SharedPreferences prefs;

    public static ArrayList<Task> tasks;

    /**
     * MainActivity.onActivityResult reloads the task list only while this is true; nothing in this
     * class resets it.
     */
    public static Boolean prefs_changed_reload_tasks = false;

    public AppDataHolder()
    {
        // Constructor used to instantiate objects during run time
        tasks = new ArrayList<>();
    }

    public static ArrayList<Task> getTasksArrayList()
    {
        return tasks;
    }
    public static void setTasksArrayList(ArrayList<Task> tasks_)
    {
        tasks = tasks_;
        // Renames every task by its position, e.g. the third becomes "Task #3", overwriting any
        // name it had.
        for (int i = 0; i < tasks.size(); i++)
        {
            Task task = tasks.get(i);
            task.name = String.format("Task #%d", i+1);
        }
    }

    public static AppDataHolder getInstance()
    {
        return holder;
    }
}
