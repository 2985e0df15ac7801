package org.calvatix.nasa_tlx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/** Runs the app as a user would: start, tap a task, tap the scales. */
class Ui {
    /** Starts the launcher activity on a fresh run, with storage mounted and, if asked, permitted. */
    static MainActivity startMain(boolean permitted) {
        AppDataHolder.prefs = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    static View row(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.taskListRecyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean checked(MainActivity main, int position) {
        idle(100);
        return ((CheckedTextView) row(main, position).findViewById(R.id.taskText)).isChecked();
    }

    /** Starts the activity that the given one started last, and returns it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return (T) Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static EditQuestionnaireActivity openTask(MainActivity main, int position) {
        row(main, position).findViewById(R.id.taskText).performClick();
        return next(main, EditQuestionnaireActivity.class);
    }

    /** Taps the form's Done button, below the scales. */
    static void done(Activity form) {
        ViewGroup page = (ViewGroup) form.findViewById(R.id.form).getParent();
        page.getChildAt(page.getChildCount() - 1).performClick();
    }

    static Question question(Activity form, int index) {
        return (Question) ((LinearLayout) form.findViewById(R.id.form)).getChildAt(index);
    }

    /** Taps the bar in the middle of the given step (0 to 20). */
    static void tap(RatingBar bar, int step) {
        // The host draws a view before it can be tapped; the bar measures its scale while drawing.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        int stepWidth = (bar.getWidth() - 20) / 20;
        float x = 10 + stepWidth * step + stepWidth / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        idle(0);
    }

    static void rateAll(Activity form, int step) {
        for (int i = 0; i < 6; i++) {
            tap(question(form, i).findViewById(R.id.ratingbar), step);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
