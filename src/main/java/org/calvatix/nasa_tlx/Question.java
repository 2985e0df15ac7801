/*
 * A compound view that inflates a question layout with a header, question text, low and high
 * labels and a RatingBar. Texts come either from XML attributes read in the constructor or from
 * the setters, and a null text is always ignored so the current text stays. The rating getter and
 * setter convert between the bar's step value and a score five times larger, and tapping either
 * label nudges the bar by one step.
 */
package org.calvatix.nasa_tlx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Question extends RelativeLayout {

    LayoutInflater mInflater;

    /**
     * Delegates to the three-argument constructor so every construction path inflates the layout
     * and wires the label taps.
     */
    public Question(Context context){
        this(context, null);
    }

    public Question(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Question(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        mInflater = LayoutInflater.from(context);
        // Inflates into this view itself, so findViewById on this view finds the child views used
        // by the setters.
        View layout = mInflater.inflate(R.layout.question, this, true);
        View.OnClickListener largeHitBox = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Finds the tapped label by its id, then uses its parent as the area whose
                // midpoint separates left from right.
                TextView tv = Question.this.findViewById(v.getId());
                RelativeLayout hitBox = (RelativeLayout) tv.getParent();
                RatingBar rb = Question.this.findViewById(R.id.ratingbar);
                if (rb != null) {
                    // E.g. with the bar at 4, a label lying in the left half of the hit box sets 3
                    // and one in the right half sets 5; an unrated bar counts from 10, so a left
                    // tap gives 9.
                    int val = rb.getRating();
                    if (val == RatingBar.NOT_RATED){  // no rating yet: step from 10
                        val = 10;
                    }
                    // Check which hit box was tapped
                    if (tv.getX() < hitBox.getWidth()/2){
                        // Left side
                        rb.setRating(val-1);
                    } else { // Right side
                        rb.setRating(val+1);
                    }
                }
            }
        };
        View highLabel = layout.findViewById(R.id.high_label);
        highLabel.setOnClickListener(largeHitBox);
        View lowLabel = layout.findViewById(R.id.low_label);
        lowLabel.setOnClickListener(largeHitBox);

        // Styleable indices: 0 header, 1 high label, 2 low label, 3 text
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Question, 0, 0);
        // Attributes absent from the XML come back as null, and the setters skip them, so the
        // inflated layout keeps its own texts.
        try {
            this.setQuestionHeader(a.getString(0));
            this.setQuestionText(a.getString(3));
            this.setQuestionLowLabel(a.getString(2));
            this.setQuestionHighLabel(a.getString(1));
        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            a.recycle();
        }
    }

    /**
     * Any null argument leaves the matching text unchanged, because each setter ignores null.
     */
    public void setQuestion(String headerString, String questionText, String lowLabel, String highLabel){
        // Set the text of the question.
        this.setQuestionHeader(headerString);
        this.setQuestionText(questionText);
        this.setQuestionLowLabel(lowLabel);
        this.setQuestionHighLabel(highLabel);
    }

    public void setQuestionHighLabel(String highLabelText){
        // Set high label text
        if (highLabelText != null) {
            ((TextView) this.findViewById(R.id.high_label)).setText(highLabelText);
        }
    }

    public void setQuestionLowLabel(String lowLabelText){
        // Set low label text
        if (lowLabelText != null) {
            ((TextView) this.findViewById(R.id.low_label)).setText(lowLabelText);
        }
    }

    public void setQuestionText(String questionText){
        // Set text above rating bar
        if (questionText != null) {
            ((TextView) this.findViewById(R.id.question_text)).setText(questionText);
        }
    }

    public void setQuestionHeader(String questionHeader){
        // Set question header.
        if (questionHeader != null) {
            ((TextView) this.findViewById(R.id.question_header)).setText(questionHeader);
        }
    }

    /**
     * E.g. a bar value of 7 gives a score of 35.
     */
    public int getRating(){
        // The RatingBar value multiplied by 5 gives the score.
        return ((RatingBar)this.findViewById(R.id.ratingbar)).getRating() * 5;
    }
    public void setRating(int rating){
        // Scale the score back to the RatingBar value; NOT_RATED is passed through unchanged.
        if (rating != RatingBar.NOT_RATED) {
            // Integer division: 35 becomes 7, and 37 also becomes 7 because the remainder is
            // dropped.
            rating = rating / 5;
        }
        ((RatingBar)this.findViewById(R.id.ratingbar)).setRating(rating);
    }

}
