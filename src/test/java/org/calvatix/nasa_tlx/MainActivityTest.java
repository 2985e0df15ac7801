package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void resetHolder() {
        AppDataHolder.prefs = null;
    }

    private static RecyclerView rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.taskListRecyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id))
                .getText().toString();
    }

    @Test
    public void withoutPermissionTheDefaultTasksAreListed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = rows(activity);
        String[] defaults = activity.getResources().getStringArray(R.array.default_tasks);
        assertEquals(defaults.length, list.getAdapter().getItemCount());
        assertEquals("Task 1", row(list, 0, R.id.taskHeader));
        assertEquals(defaults[1], row(list, 1, R.id.taskText));
    }

    @Test
    public void withPermissionTheTasksFileIsListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "tlx_tasks.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("Lift a box\nType a <b>letter</b>\nCount to ten\n");
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = rows(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Task 3", row(list, 2, R.id.taskHeader));
        assertEquals("Type a letter", row(list, 1, R.id.taskText));
        assertTrue(!((CheckedTextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.taskText)).isChecked());
    }
}
