/*
 * Walks a task through the rating form, the workload sources pages and the CSV they write, under
 * Robolectric. A task is rated on EditQuestionnaireActivity. In raw mode, Done saves and closes
 * the form; otherwise Done opens WorkloadSourcesQuestionnaire, whose fifteen pages each pick one
 * scale of a pair before Finish saves. Files land in TLX_results under external storage, and
 * main.onResume is called afterwards so the task's row shows as done.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Jobs 3 to 6: rate a task, raw TLX, workload sources, the CSV they write. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    private static File outputDir() {
        return new File(Environment.getExternalStorageDirectory(), "TLX_results");
    }

    /**
     * Exactly one CSV may exist. Its name is the task name and date time with spaces and colons
     * replaced, so the task at index 1, Task #2, gives Task_#2_ followed by the date and the
     * hour-minute.
     */
    private static List<String> onlyCsv() throws Exception {
        File[] files = outputDir().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("Task_#2_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d\\.csv"));
        return Files.readAllLines(files[0].toPath());
    }

    /** Rates every scale of the task 20 and goes on to the workload sources. */
    private static WorkloadSourcesQuestionnaire sources(MainActivity main, int position) {
        EditQuestionnaireActivity form = Ui.openTask(main, position);
        // A bar value of 4 is a rating of 20, since ratings are five times the bar's value.
        Ui.rateAll(form, 4);
        Ui.done(form);
        return Ui.next(form, WorkloadSourcesQuestionnaire.class);
    }

    /** The left-hand scale's button on the given page of the workload sources. */
    private static Button left(WorkloadSourcesQuestionnaire sources, int page) {
        // The page's fragment is found by the tag FragmentPagerAdapter uses, android:switcher:
        // followed by the pager id, a colon and the page. Its button1 holds the left-hand scale.
        return sources.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView().findViewById(R.id.button1);
    }

    @Test
    public void rateTaskShowsItAndAsksForEveryScale() {
        MainActivity main = Ui.startMain(false);
        ((EditText) main.findViewById(R.id.nameEdit)).setText("Ann Lee");
        // The name typed on the task list carries into the form, along with the task's text and
        // today's date at the start of the date field.
        EditQuestionnaireActivity form = Ui.openTask(main, 1);
        assertEquals("Ann Lee", ((TextView) form.findViewById(R.id.nameEdit)).getText().toString());
        assertEquals(main.getResources().getStringArray(R.array.default_tasks)[1],
                ((TextView) form.findViewById(R.id.taskText)).getText().toString());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) form.findViewById(R.id.dateEdit)).getText().toString().substring(0, 10));
        // The scale at index 2 is Temporal Demand.
        assertEquals("Temporal Demand",
                ((TextView) Ui.question(form, 2).findViewById(R.id.question_header)).getText().toString());

        // A tap at 7 rates the first scale 35. Done with the other scales unrated shows
        // rating_not_finished_hint and keeps the form open.
        Ui.tap(Ui.question(form, 0).findViewById(R.id.ratingbar), 7);
        assertEquals(35, Ui.question(form, 0).getRating());
        Ui.done(form);
        assertEquals(form.getString(R.string.rating_not_finished_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Leaving the form and coming back keeps the rating.
        form.onPause();
        // Opening the same task again shows the 35 that was kept when the form paused.
        assertEquals(35, Ui.question(Ui.openTask(main, 1), 0).getRating());
    }

    @Test
    public void rawTlxSavesAtOnce() throws Exception {
        MainActivity main = Ui.startMain(true);
        AppDataHolder.prefs.edit().putBoolean("use_raw_tlx", true).apply();
        EditQuestionnaireActivity form = Ui.openTask(main, 1);
        Ui.rateAll(form, 10);
        Ui.done(form);
        assertTrue(form.isFinishing());
        // Index 4 of the file's lines is the table header, and the scales follow from index 5. So
        // Effort at index 9 is spreadsheet row 10, and the overall formula averages rows 6 to 11,
        // the six scales.
        List<String> csv = onlyCsv();
        assertEquals("Scale,Rating", csv.get(4));
        assertEquals("Effort,50", csv.get(9));
        assertEquals("Overall rating,=SUM(B6:B11)/6", csv.get(12));
        main.onResume();
        assertTrue(Ui.checked(main, 1));
    }

    @Test
    public void workloadSourcesWeighTheScalesAndSave() throws Exception {
        MainActivity main = Ui.startMain(true);
        WorkloadSourcesQuestionnaire sources = sources(main, 1);
        TextView progress = sources.findViewById(R.id.progressLabel);
        View finish = sources.findViewById(R.id.finishButton);
        View pager = sources.findViewById(R.id.pager);
        // There are fifteen pages, one per pair of the six scales. The progress label counts them,
        // and Finish stays hidden until the last page is answered.
        for (int page = 0; page < 15; page++) {
            assertEquals((page + 1) + "/15", progress.getText().toString());
            assertEquals(View.GONE, finish.getVisibility());
            // Always the left-hand scale of the pair.
            left(sources, page).performClick();
            // The move to the next page, then the frames of its scroll.
            Ui.idle(1100);
            pager.computeScroll();
            pager.computeScroll();
        }
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertTrue(sources.isFinishing());

        // Left-hand in the fifteen pairs: mental demand twice, physical, temporal demand and
        // performance three times each, effort and frustration twice.
        List<String> csv = onlyCsv();
        assertEquals("Scale,Rating,Tally,Weight,Adjusted rating", csv.get(4));
        // A rating of 20 with a tally of 2 gives the weight =C6/15 and the adjusted rating =B6*D6.
        // The overall line sums the adjusted column without dividing, since each weight already
        // divides by 15.
        assertEquals("Mental Demand,20,2,=C6/15,=B6*D6", csv.get(5));
        assertEquals("Frustration,20,2,=C11/15,=B11*D11", csv.get(10));
        assertEquals("Overall rating,=SUM(E6:E11)", csv.get(12));
        main.onResume();
        assertTrue(Ui.checked(main, 1));
    }

    @Test
    public void backFromTheSourcesReturnsToTheSameTask() {
        // Back from the sources must reopen the form for task 2 with its name and its ratings of
        // 20 kept.
        MainActivity main = Ui.startMain(false);
        ((EditText) main.findViewById(R.id.nameEdit)).setText("Ann");
        WorkloadSourcesQuestionnaire sources = sources(main, 2);
        sources.onBackPressed();
        EditQuestionnaireActivity again = Ui.next(sources, EditQuestionnaireActivity.class);
        assertEquals("Ann", ((TextView) again.findViewById(R.id.nameEdit)).getText().toString());
        assertEquals(main.getResources().getStringArray(R.array.default_tasks)[2],
                ((TextView) again.findViewById(R.id.taskText)).getText().toString());
        assertEquals(20, Ui.question(again, 5).getRating());
    }

    @Test
    public void recreatedScreensKeepTheirTask() {
        MainActivity main = Ui.startMain(false);
        String text = main.getResources().getStringArray(R.array.default_tasks)[2];
        Ui.row(main, 2).findViewById(R.id.taskText).performClick();
        // Each screen is turned, so built anew from its intent and saved state.
        ActivityController<EditQuestionnaireActivity> form = Robolectric.buildActivity(
                EditQuestionnaireActivity.class, shadowOf(main).getNextStartedActivity()).setup().recreate();
        assertEquals(text, ((TextView) form.get().findViewById(R.id.taskText)).getText().toString());
        Ui.rateAll(form.get(), 4);
        Ui.done(form.get());
        // Only task 2 was opened, so task 0 still has no results.
        assertEquals(null, AppDataHolder.tasks.get(0).results);

        ActivityController<WorkloadSourcesQuestionnaire> sources = Robolectric.buildActivity(
                WorkloadSourcesQuestionnaire.class, shadowOf(form.get()).getNextStartedActivity()).setup().recreate();
        // Task 2's results now hold the pairs. The first pair's first header is on the left
        // button, and choosing it stores 1.
        WorkloadSourcesQuestionnaire.Question_Pair pair = AppDataHolder.tasks.get(2).results.qps[0];
        Button left = left(sources.get(), 0);
        assertEquals(pair.question1_header, left.getText().toString());
        left.performClick();
        assertEquals(1, pair.selected_answer);
        sources.get().onBackPressed();
        // Back from the recreated sources screen still passes the task's text in the TASK extra.
        assertEquals(text, shadowOf(sources.get()).getNextStartedActivity().getStringExtra("TASK"));
    }
}
