/*
 * Runs the task list under Robolectric and checks what it shows with and without storage
 * permission, how a completed task is kept or taken again, and how turning in clears the list.
 * Tasks are completed through the raw-mode form, which saves at once. Dialogs are answered through
 * the latest AlertDialog shown. main.onResume is called after a form closes so that the row checks
 * see the saved result.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;

/** Jobs 1, 2, 7 and 8: the task list, storage permission, retaking a task, turning in. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(MainActivity main, int position, int id) {
        return ((TextView) Ui.row(main, position).findViewById(id)).getText().toString();
    }

    /**
     * Replaces tlx_tasks.txt at the root of external storage, one task per line. The test writes
     * it before granting permission, so the reload that follows reads these lines.
     */
    private static void writeTasks(String lines) throws Exception {
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "tlx_tasks.txt"))) {
            writer.write(lines);
        }
    }

    /** Rates the task in raw mode, which saves it at once. */
    private static void complete(MainActivity main, int position) {
        AppDataHolder.prefs.edit().putBoolean("use_raw_tlx", true).apply();
        EditQuestionnaireActivity form = Ui.openTask(main, position);
        Ui.rateAll(form, 10);
        Ui.done(form);
        main.onResume();
    }

    /**
     * Takes the newest dialog from ShadowDialog. It is null if no dialog has been shown since the
     * last reset.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling the main looper after the click runs whatever the button posted, such as starting the
     * form.
     */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        Ui.idle(0);
    }

    @Test
    public void withoutPermissionTheDefaultTasksAreListedAndPermissionIsAsked() {
        MainActivity main = Ui.startMain(false);
        String[] defaults = main.getResources().getStringArray(R.array.default_tasks);
        assertEquals(defaults.length, AppDataHolder.tasks.size());
        assertEquals("Task 1", text(main, 0, R.id.taskHeader));
        assertEquals(defaults[1], text(main, 1, R.id.taskText));
        // The permission request asks for more than one permission, and index 1 of the request
        // must be the write permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[1]);

        // A denial answered with request code 0 must raise the explanation dialog.
        main.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(dialog().isShowing());
        assertEquals(main.getString(R.string.permissions_denied_message),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withPermissionTheTasksFileIsListed() throws Exception {
        MainActivity main = Ui.startMain(false);
        // Three lines give three tasks. The second task is named Task #2, while the rows of the
        // default list show headers such as Task 1.
        writeTasks("Lift a box\nType a <b>letter</b>\nCount to ten\n");
        shadowOf(main.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Lets the reload started by the granted permission finish before the tasks are counted.
        Ui.idle(0);
        assertEquals(3, AppDataHolder.tasks.size());
        assertEquals("Task #2", AppDataHolder.tasks.get(1).name);
    }

    @Test
    public void completedTaskIsKeptOrTakenAgain() {
        MainActivity main = Ui.startMain(true);
        complete(main, 0);
        assertTrue(Ui.checked(main, 0));
        // Tapping the text of a checked task asks first. The negative button keeps the result and
        // starts nothing; the positive button opens a fresh form.
        Ui.row(main, 0).findViewById(R.id.taskText).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Ui.checked(main, 0));
        assertNull(shadowOf(main).getNextStartedActivity());

        Ui.row(main, 0).findViewById(R.id.taskText).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        EditQuestionnaireActivity form = Ui.next(main, EditQuestionnaireActivity.class);
        // Dividing by 5 undoes the factor between a question's rating and its bar's value (a tap
        // on 7 gives 35 elsewhere). The retaken form must start with its first scale unrated.
        assertEquals(RatingBar.NOT_RATED, Ui.question(form, 0).getRating() / 5);
    }

    @Test
    public void turnInAsksWhileTasksAreOpenAndClearsAll() throws Exception {
        MainActivity main = Ui.startMain(true);
        ((EditText) main.findViewById(R.id.nameEdit)).setText("Ann");
        complete(main, 0);
        // While tasks are still open, turning in asks first. The negative button leaves the
        // completed task checked; the positive button clears every check and the subject's name.
        shadowOf(main).clickMenuItem(R.id.action_turn_in);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Ui.checked(main, 0));
        shadowOf(main).clickMenuItem(R.id.action_turn_in);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Ui.checked(main, 0));
        assertEquals("", ((EditText) main.findViewById(R.id.nameEdit)).getText().toString());

        // With every task completed it clears at once.
        writeTasks("Only task\n");
        main = Ui.startMain(true);
        complete(main, 0);
        // The new file holds one task, so completing it leaves no task open. Resetting
        // ShadowDialog drops older dialogs, so a null latest dialog proves that turning in cleared
        // the list without asking.
        ShadowDialog.reset();
        shadowOf(main).clickMenuItem(R.id.action_turn_in);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Ui.checked(main, 0));
    }
}
