/*
 * Shows a list of tasks in a RecyclerView, each row with a numbered header and a check mark set
 * when the task is completed. The adapter binds each row and hands its holder the activity and the
 * same task list the adapter holds, so a click can look up the tapped task by position. Tapping a
 * row starts EditQuestionnaireActivity with the name typed on the host screen, the task text and
 * the task's index. A completed task first asks for confirmation, and its results are cleared only
 * if the user chooses to take it again.
 */
package org.calvatix.nasa_tlx;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class taskListAdapter extends RecyclerView.Adapter<taskListAdapter.ViewHolder> {

    private ArrayList<Task> tasks;
    private AppCompatActivity activity;
    private Context context;


    public taskListAdapter(AppCompatActivity activity, ArrayList<Task> tasks) {
        this.activity = activity;
        this.context = activity;
        this.tasks = tasks;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView header;
        public CheckedTextView checkedTextView;
        public AppCompatActivity activity;
        public ArrayList<Task> tasks;
        /**
         * Records the position of the most recent click so startQuestionnaireActivity can read it
         * later, even after the confirmation dialog closes; it stays -1 until the first click.
         */
        private int last_clicked_position = -1;

        public ViewHolder(View itemView) {
            super(itemView);
            header = itemView.findViewById(R.id.taskHeader);
            checkedTextView = itemView.findViewById(R.id.taskText);
            checkedTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Both tasks and activity must already have been set by onBindViewHolder, since this
            // handler uses them.
            last_clicked_position = getAdapterPosition();
            final Task t = tasks.get(last_clicked_position);
            // A completed task is only reopened after the user confirms discarding its results
            if (t.is_completed()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.taskCompletedWarningQuestion);
                builder.setPositiveButton(R.string.taskCompletedWarningTakeAgain,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                t.results = null;
                                startQuestionnaireActivity();
                            }
                        });
                // A null listener makes the keep button just dismiss the dialog, leaving the
                // task's results untouched.
                builder.setNegativeButton(R.string.taskCompletedWarningKeep, null);
                builder.show();
            } else {
                startQuestionnaireActivity();
            }
        }

        private void startQuestionnaireActivity() {
            Task task = tasks.get(last_clicked_position);
            Intent questionnaireActivity = new Intent(activity, EditQuestionnaireActivity.class);
            // The name is read from the host activity's nameEdit view when the questionnaire is
            // launched, so the host layout must contain that view.
            questionnaireActivity.putExtra("NAME", ((TextView) activity.findViewById(R.id.nameEdit)).getText().toString());
            questionnaireActivity.putExtra("TASK", task.text);
            questionnaireActivity.putExtra("TASK_INDEX", last_clicked_position);
            activity.startActivity(questionnaireActivity);
        }
    }

    @NonNull
    @Override
    public taskListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View taskView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(@NonNull final taskListAdapter.ViewHolder holder, int position) {
        Task task = tasks.get(position);
        // Headers count from one, so position 0 is formatted into the task_number string as 1.
        holder.header.setText(String.format(context.getResources().getString(R.string.task_number), position + 1));
        // The task text is parsed as HTML, so markup in it shows as styled text.
        holder.checkedTextView.setText(Html.fromHtml(task.text));
        holder.checkedTextView.setChecked(task.is_completed());
        // The holder class is static, so it only gets the activity and task list it needs for
        // clicks when they are assigned here at bind time.
        holder.activity = activity;
        holder.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

}
