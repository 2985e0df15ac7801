/*
 * Runs the pairwise comparison step of one task, chosen by the TASK_INDEX extra, from
 * AppDataHolder.tasks. The first visit builds the 15 scale pairs in random order and stores them
 * on the task's Results, so later visits and recreations reuse the same order and answers. The
 * pager shows one WorkloadSourceQuestion fragment per pair. Each page change recounts tallies and
 * shows the finish buttons only once every pair is answered. Finishing saves the CSV when
 * complete, and Back returns to the rating form.
 */
package org.calvatix.nasa_tlx;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Random;

public class WorkloadSourcesQuestionnaire extends TLXBaseActivity implements ViewPager.OnPageChangeListener
{
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	/**
	 * One fragment for each of the 15 pairs; they are created or restored in onCreate and handed
	 * out by the adapter.
	 */
	private WorkloadSourceQuestion[] questions = new WorkloadSourceQuestion[15];

	private int task_index;
	private ArrayList<Task> tasks;
	private Question_Pair[] qps;
	private Results results;

	public class Question_Pair
	{
		int num1;
		int num2;
		String question1_header;
		String question2_header;
		String question1_text;
		String question2_text;

		// 1 for question_1
		// 2 for question_2
		// 0 for unanswered
		byte selected_answer = 0;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workload_sources_questionnaire);

        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.setDisplayHomeAsUpEnabled(true);
        }

		// Read on every create, as a recreated activity gets the same intent.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing key makes getInt return 0, the first task.
			task_index = extras.getInt("TASK_INDEX");
		}

		tasks = AppDataHolder.tasks;
		// An index past the list gets a fresh Results that is not attached to any task.
		if (this.task_index < tasks.size()) {
			this.results = tasks.get(task_index).results;
		} else {
			this.results = new Results(this);
		}

		this.qps = this.results.qps;

		// Pairs are built only on the first visit, so a returning user keeps earlier answers and
		// page order.
		if (this.qps == null)
		{
			this.qps = new Question_Pair[15];
			for(int i=0; i<this.qps.length; i++) {
				this.qps[i] = new Question_Pair();
			}

			// The table holds each of the 15 unordered pairs of scale indices 0 to 5 exactly once.
			this.qps[0].num1 = 4;
			this.qps[0].num2 = 3;
			
			this.qps[1].num1 = 2;
			this.qps[1].num2 = 5;
			
			this.qps[2].num1 = 2;
			this.qps[2].num2 = 4;
			
			this.qps[3].num1 = 1;
			this.qps[3].num2 = 5;
			
			this.qps[4].num1 = 3;
			this.qps[4].num2 = 5;
			
			this.qps[5].num1 = 1;
			this.qps[5].num2 = 2;
			
			this.qps[6].num1 = 1;
			this.qps[6].num2 = 3;
			
			this.qps[7].num1 = 2;
			this.qps[7].num2 = 0;
			
			this.qps[8].num1 = 5;
			this.qps[8].num2 = 4;
			
			this.qps[9].num1 = 3;
			this.qps[9].num2 = 0;
			
			this.qps[10].num1 = 3;
			this.qps[10].num2 = 2;
			
			this.qps[11].num1 = 0;
			this.qps[11].num2 = 4;
			
			this.qps[12].num1 = 0;
			this.qps[12].num2 = 1;
			
			this.qps[13].num1 = 4;
			this.qps[13].num2 = 1;
			
			this.qps[14].num1 = 5;
			this.qps[14].num2 = 0;
			// Shuffle the order of the pairs
			Random rand = new Random();

			// Fisher-Yates shuffle: each position swaps with a random index at or below it, giving
			// every order the same chance.
			for (int i = this.qps.length - 1; i > 0; i--)
			{
			    int j = rand.nextInt(i + 1);
			    Question_Pair temp = this.qps[j];
			    this.qps[j] = this.qps[i];
			    this.qps[i] = temp;
			}
		}
		// Storing the pairs on Results lets recalculateTallies read the answers the fragments
		// write.
		this.results.qps = this.qps;

		mPager = findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.addOnPageChangeListener(this);
		
		String[] headers = getResources().getStringArray(R.array.question_header);
		String[] texts = getResources().getStringArray(R.array.question_text);
		
		for (int i=0; i<this.questions.length; i++)
		{
			// num1 and num2 index the header and text arrays, which therefore need at least six
			// entries.
			qps[i].question1_header = headers[qps[i].num1];
			qps[i].question1_text = texts[qps[i].num1];
			qps[i].question2_header = headers[qps[i].num2];
			qps[i].question2_text = texts[qps[i].num2];
			// A recreated activity gets back the pages that the pager adapter had added, under
			// the adapter's tags; they are handed their pairs again.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			questions[i] = restored != null ? (WorkloadSourceQuestion) restored : new WorkloadSourceQuestion();
			questions[i].setQuestionPair(qps[i]);
			questions[i].setPager(mPager);
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // app icon in action bar clicked; go back
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // This activity closes and the rating form opens in its place, instead of returning to
        // whatever was below.
        this.finish();
        Intent i = new Intent(this, EditQuestionnaireActivity.class);
        // Back to the rating form of the same task, with its name and text.
        i.putExtra("NAME", this.results.name);
        i.putExtra("TASK", tasks.get(task_index).text);
        i.putExtra("TASK_INDEX", task_index);
        startActivity(i);
        this.finish();
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// A settled scroll at page 0, as after the first layout, also runs onPageSelected, so the
		// label and finish buttons are set there as well.
		if (positionOffset == 0f && positionOffsetPixels == 0)
		{
			if (position == 0)
			{
				this.onPageSelected(position);
			}
		}
	}

	@Override
	public void onPageSelected(int position)
	{
		((TextView)findViewById(R.id.progressLabel)).setText(String.format(getResources().getString(R.string.progress_text), position+1, qps.length));
		// Tallies are recounted on every page change, because the page just left may have changed
		// an answer.
		this.results.recalculateTallies();
		int visibility = View.GONE;
		if (this.results.has_all_tallies())
		{
			visibility = View.VISIBLE;
		}
		findViewById(R.id.finishButton).setVisibility(visibility);
		findViewById(R.id.finishImageButton).setVisibility(visibility);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	public void onClickFinish(View v)
	{
		this.results.recalculateTallies();
		// Both ratings and tallies are required here, whatever the raw TLX setting.
		if (this.results.has_all_ratings() && this.results.has_all_tallies())
		{
			tasks.get(task_index).save_results();
		}
		// The activity closes even when nothing was saved.
		this.finish();
	}

	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter
	{
		public ScreenSlidePagerAdapter(FragmentManager fm) 
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			// Returns the prebuilt fragments, so each page holds the pair assigned in onCreate.
			return questions[position];
		}

		@Override
		public int getCount()
		{
			return qps.length;
		}
	}

}
