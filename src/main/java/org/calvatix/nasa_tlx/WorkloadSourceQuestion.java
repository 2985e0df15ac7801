/*
 * A ViewPager page that shows one pair of workload scales. Tapping either side's button or text
 * stores 1 or 2 in the shared Question_Pair, redraws the highlight and moves the pager on.
 * setQuestionPair and setPager must be called before the view is built, because onViewCreated and
 * highlightAnswer read the pair.
 */
package org.calvatix.nasa_tlx;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public class WorkloadSourceQuestion extends Fragment implements View.OnClickListener
{
	private ViewPager mPager;
	private WorkloadSourcesQuestionnaire.Question_Pair qp;
	
	public void setQuestionPair(WorkloadSourcesQuestionnaire.Question_Pair qp)
	{
		this.qp = qp;
	}
	
	public void setPager(ViewPager mPager)
	{
		this.mPager = mPager;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Any exception while filling the views is swallowed, leaving the page with its layout
		// defaults.
		try
		{
			((Button)getView().findViewById(R.id.button1)).setText(qp.question1_header);
			((Button)getView().findViewById(R.id.button1)).setOnClickListener(this);
			((TextView)getView().findViewById(R.id.question_text1)).setText(qp.question1_text);
			((TextView)getView().findViewById(R.id.question_text1)).setOnClickListener(this);
	
			((Button)getView().findViewById(R.id.button2)).setText(qp.question2_header);
			((Button)getView().findViewById(R.id.button2)).setOnClickListener(this);
			((TextView)getView().findViewById(R.id.question_text2)).setText(qp.question2_text);
			((TextView)getView().findViewById(R.id.question_text2)).setOnClickListener(this);

			highlightAnswer();
		}
		catch (Exception e)
		{
		}
	}
	
	 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState)
	 {
	    return inflater.inflate(
	        R.layout.source_of_workload, container, false);
	}

	@Override
	public void onClick(View view)
	{
		// Stays 0 for any other view id, which would mark the pair as unanswered.
		byte answer = 0;
		switch(view.getId())
		{
		case R.id.button1:
		case R.id.question_text1:
			answer = 1;
			break;
		case R.id.button2:
		case R.id.question_text2:
			answer = 2;
			break;
		}

		qp.selected_answer = answer;
		
		if (answer == 1 || answer == 2)
		{
			if (mPager != null)
			{
				// Captured at click time; the delayed move targets the page after this one, and
				// after the last page the first.
				final int i = mPager.getCurrentItem();
				int delay = 500;
				// On the last page the pager jumps to page 0 at once, and the delay-0 task also
				// resolves to (14+1)%15 = 0 when there are 15 pages.
				if (i == mPager.getAdapter().getCount()-1)
				{
					mPager.setCurrentItem(0);
					delay = 0;
				}
				
				// The Handler posts to the looper of the thread handling the click, so the page
				// change runs on the UI thread after 500 ms on other pages.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mPager.setCurrentItem((i + 1) % mPager.getAdapter().getCount());
					}
				}, delay);
			}
		}
		highlightAnswer();
	}

	private void highlightAnswer() {
		// Disable background highlight in any case
		getView().findViewById(R.id.answer1).setBackground(null);
		getView().findViewById(R.id.answer2).setBackground(null);
		// get the 'pressed' background color from the style, so it fits in all themes
		TypedValue typedValue = new TypedValue();
		this.getActivity().getTheme().resolveAttribute(android.R.attr.colorPressedHighlight, typedValue, true);
		int color = typedValue.data;
		if (color == 0) {
			// fall back to the app's own color
			color = getResources().getColor(R.color.workloadSourceSelectedAnswer);
		}


		// Only the chosen side gets the colour; an unanswered pair leaves both sides cleared.
		if (qp.selected_answer == 1) {
			getView().findViewById(R.id.answer1).setBackgroundColor(color);
		}

		if (qp.selected_answer == 2) {
			getView().findViewById(R.id.answer2).setBackgroundColor(color);
		}
	}
}
