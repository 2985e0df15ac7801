/*
 * Pairs a task's text and display name with its Results, which may be null. It counts as completed
 * only when results exist and report completion. Saving needs non-null results.
 */
package org.calvatix.nasa_tlx;

/**
 * represents one task with associated results
 */

public class Task {
    public String text;
    public Results results;
    public String name;

    public Task(String text) {
        this.text = text;
        this.results = null;
        this.name = "";
    }

    public boolean is_completed() {
        if (this.results != null) {
            return this.results.is_completed();
        }
        return false;
    }

    public void save_results() {
        // The file name is the task name, a space and the date-time, which the CSV export then
        // rewrites with underscores and dashes.
        results.save_results_to_csv_file(this.results.name, this.name + " " + results.date_time);
    }
    public void clear_results() {
        results = null;
    }
}
