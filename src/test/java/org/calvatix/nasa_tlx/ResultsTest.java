/*
 * Builds Results objects directly, with known ratings and pair answers, and checks the tallies,
 * the completeness tests and the CSV that save_results_to_csv_file writes under the export
 * preferences. Each test first starts the task list with Ui.startMain(true), so a MainActivity
 * exists to build Results with.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Tallies, completeness and the CSV layouts and options. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private MainActivity main;

    @Before
    public void start() {
        main = Ui.startMain(true);
    }

    /** Results with ratings 10, 20, ... 60 and, unless raw, the first scale of each pair chosen. */
    private Results rated(boolean raw) {
        AppDataHolder.prefs.edit().putBoolean("use_raw_tlx", raw).apply();
        Results results = new Results(main);
        results.name = "Ann Lee";
        results.task_text = "Lift a box";
        results.date_time = "2026-12-17 10:30";
        // The ratings are 10, 20, 30, 40, 50 and 60.
        for (int i = 0; i < 6; i++) {
            results.ratings[i] = 10 * (i + 1);
        }
        // Question_Pair is an inner class, so each pair needs an enclosing
        // WorkloadSourcesQuestionnaire instance.
        WorkloadSourcesQuestionnaire questionnaire = new WorkloadSourcesQuestionnaire();
        results.qps = new WorkloadSourcesQuestionnaire.Question_Pair[15];
        int p = 0;
        // The loop with a less than b walks the fifteen pairs in order, (0,1), (0,2) up to (4,5).
        // Answer 1 picks num1, and raw mode leaves every pair at 0, unanswered.
        for (int a = 0; a < 6; a++) {
            for (int b = a + 1; b < 6; b++, p++) {
                results.qps[p] = questionnaire.new Question_Pair();
                results.qps[p].num1 = a;
                results.qps[p].num2 = b;
                results.qps[p].selected_answer = raw ? 0 : (byte) 1;
            }
        }
        results.recalculateTallies();
        return results;
    }

    /**
     * The date time becomes part of the file name with the space and colon replaced: Task #1
     * 2026-12-17 10:30 gives Task_#1_2026-12-17_10-30.csv inside dir.
     */
    private static List<String> save(Results results, String dir) throws Exception {
        results.save_results_to_csv_file(results.name, "Task #1 " + results.date_time);
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/Task_#1_2026-12-17_10-30.csv");
        return Files.readAllLines(file.toPath());
    }

    @Test
    public void talliesAndCompleteness() {
        Results weighted = rated(false);
        // Scale a is num1 in 5 minus a pairs, so always choosing num1 gives tallies of 5, 4, 3, 2,
        // 1 and 0.
        assertArrayEquals(new int[] {5, 4, 3, 2, 1, 0}, weighted.tallies);
        assertTrue(weighted.has_all_tallies() && weighted.is_completed());
        // Recounting gives the same tallies; a changed answer moves one.
        weighted.qps[0].selected_answer = 2;
        // qps[0] is the pair (0,1), and answer 2 moves its vote from scale 0 to scale 1.
        weighted.recalculateTallies();
        assertArrayEquals(new int[] {4, 5, 3, 2, 1, 0}, weighted.tallies);
        // Answer 0 on qps[1] leaves that pair unanswered, so both the tallies and the whole result
        // count as incomplete.
        weighted.qps[1].selected_answer = 0;
        weighted.recalculateTallies();
        assertFalse(weighted.has_all_tallies() || weighted.is_completed());

        Results raw = rated(true);
        // Raw mode needs ratings only, so a result with no tallies is still complete, while one
        // unrated scale makes it incomplete.
        assertFalse(raw.has_all_tallies());
        assertTrue(raw.is_completed());
        raw.ratings[5] = RatingBar.NOT_RATED;
        assertFalse(raw.has_all_ratings() || raw.is_completed());
    }

    @Test
    public void weightedValuesWithSeparatorAndSubjectFolder() throws Exception {
        // Sets semicolons between fields, plain numbers instead of formulas, and a subfolder per
        // subject, with Ann Lee becoming Ann_Lee.
        AppDataHolder.prefs.edit().putString("csv_export_record_separator", ";")
                .putBoolean("csv_export_use_formulas", false)
                .putBoolean("csv_export_make_user_name_directories", true).apply();
        List<String> csv = save(rated(false), "TLX_results/Ann_Lee");
        assertEquals("Subject name;Ann Lee", csv.get(0));
        assertEquals("Task;\"Lift a box\"", csv.get(1));
        assertEquals("Scale;Rating;Tally;Weight;Adjusted rating", csv.get(4));
        String[] physical = csv.get(6).split(";");
        // The first 20 characters cover the name, the rating 20 and the tally 4. The weight 4/15
        // and the adjusted rating 20*4/15 = 80/15 are compared as numbers.
        assertEquals("Physical Demand;20;4", csv.get(6).substring(0, 20));
        assertEquals(4 / 15.0, Double.parseDouble(physical[3]), 1e-6);
        assertEquals(80 / 15.0, Double.parseDouble(physical[4]), 1e-5);
        // 10*5 + 20*4 + 30*3 + 40*2 + 50*1 = 350, divided by 15.
        assertEquals(350 / 15.0, Double.parseDouble(csv.get(12).split(";")[1]), 1e-4);
    }

    @Test
    public void rawValuesAverageTheRatings() throws Exception {
        AppDataHolder.prefs.edit().putBoolean("csv_export_use_formulas", false).apply();
        List<String> csv = save(rated(true), "TLX_results");
        assertEquals("Scale,Rating", csv.get(4));
        assertEquals("Frustration,60", csv.get(10));
        // The raw overall rating is the mean: (10+20+30+40+50+60)/6 = 210/6 = 35.0.
        assertEquals("Overall rating,35.0", csv.get(12));
    }

    @Test
    public void failedSaveIsShown() throws Exception {
        // The output folder is a file, so no CSV can be written under it.
        File file = new File(Environment.getExternalStorageDirectory(), "blocked");
        assertTrue(file.createNewFile());
        AppDataHolder.prefs.edit().putString("result_output_directory", file.getPath()).apply();
        rated(true).save_results_to_csv_file("Ann", "Task #1");
        // The failure is reported as a results_save_failed toast rather than thrown.
        assertEquals(main.getString(R.string.results_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
