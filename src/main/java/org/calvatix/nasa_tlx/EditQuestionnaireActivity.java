package org.calvatix.nasa_tlx;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rating form for one task. Ratings and text fields are written into that task's Results, which
 * lives in the shared task list.
 */
public class EditQuestionnaireActivity extends TLXBaseActivity {

    private List<Question> questions = new ArrayList<>();
    public Results results;
    private int task_index;
    private ArrayList<Task> tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_questionnaire);
        ActionBar ab = getSupportActionBar();
        if (ab != null)
            ab.setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String name = extras.getString("NAME");
                String task = extras.getString("TASK");
                if (name != null) {
                    ((TextView) findViewById(R.id.nameEdit)).setText(name);
                }
                if (task != null) {
                    ((TextView) findViewById(R.id.taskText)).setText(Html.fromHtml(task));
                }
            }
        }
        // Read on every create, as a recreated activity gets the same intent; 0 when absent.
        task_index = getIntent().getIntExtra("TASK_INDEX", 0);
        // Query the string resources for default values of the labels.
        String[] question_headers = getResources().getStringArray(R.array.question_header);
        String[] question_texts = getResources().getStringArray(R.array.question_text);
        String[] question_lows = getResources().getStringArray(R.array.question_low);
        String[] question_highs = getResources().getStringArray(R.array.question_high);

        // Store tasks and get the Results object associated with current task.
        tasks = AppDataHolder.getTasksArrayList();
        // task_index must be inside the shared list. Results is null for a task that has not been
        // rated yet.
        results = tasks.get(task_index).results;

        if (results == null) {
            // Create a new one.
            results = new Results(this);
        }
        // Set results in the tasks arraylist.
        tasks.get(task_index).results = results;

        // Get an array list of all questions in the form.
        int i = 0;
        LinearLayout form = findViewById(R.id.form);
        // Only direct children of exactly the Question class are collected, in layout order. That
        // order is the index into the string arrays and the ratings.
        for (i = 0; i < form.getChildCount(); i++){
            if(form.getChildAt(i).getClass().equals(Question.class)){
                questions.add((Question) form.getChildAt(i));
            }
        }

        i = 0;
        // The i-th Question is paired with entry i of every string array and of results.ratings,
        // so each needs at least as many entries as there are Questions.
        for (Question question : questions) {
            question.setQuestionHeader(question_headers[i]);
            question.setQuestionText(question_texts[i]);
            // An empty string keeps the label text from the layout.
            if (!question_lows[i].equals("")) question.setQuestionLowLabel(question_lows[i]);
            if (!question_highs[i].equals("")) question.setQuestionHighLabel(question_highs[i]);
            // Populate saved ratings into the RatingBars.
            question.setRating(results.ratings[i]);
            i++;
        }

        // Set the current dateTime string in the TextViews
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        ((TextView) findViewById(R.id.dateEdit)).setText(sdf.format(new Date()));
    }

    public void onClickDone(View view) {
        collectResults();
        // Raw TLX saves straight away. Otherwise the sources questionnaire continues with the same
        // task index. Either way this screen finishes.
        if (results.has_all_ratings()){
            if (AppDataHolder.prefs.getBoolean("use_raw_tlx", false)){
                tasks.get(task_index).save_results();
            } else { // Use complete TLX
                Intent intent = new Intent(this, WorkloadSourcesQuestionnaire.class);
                intent.putExtra("TASK_INDEX", task_index);
                startActivity(intent);
            }
            finish();
        } else { // user hasn't rated all questions -- toast warning
            Toast.makeText(getApplicationContext(),R.string.rating_not_finished_hint,Toast.LENGTH_LONG).show();
        }
    }

    private void collectResults(){
        // Copy the text fields into the Results struct.
        results.name = ((EditText) findViewById(R.id.nameEdit)).getText().toString();
        results.task_text = ((TextView) findViewById(R.id.taskText)).getText().toString();
        results.date_time = ((TextView) findViewById(R.id.dateEdit)).getText().toString();

        // Iterate over questions and copy question ratings to Results struct.
        int i = 0;
        for (Question question : questions) {
            results.ratings[i] = question.getRating();
            i++;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save results in case user needs to leave app to do other tasks.
        // Copies the form into Results on every pause, so entries survive leaving the app.
        collectResults();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
