/*
 * Taps a scale of the rating form and checks how the bar's value changes. Taps on the bar set,
 * clear or keep a rating, and taps on the low and high labels step it by one. Each test gets, from
 * openForm, the form of the first task and its fourth scale.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The taps on a scale: its bar and its low and high labels. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    private EditQuestionnaireActivity form;
    private Question question;
    private RatingBar bar;

    @Before
    public void openForm() {
        form = Ui.openTask(Ui.startMain(false), 0);
        question = Ui.question(form, 3);
        bar = question.findViewById(R.id.ratingbar);
    }

    /**
     * Null until a snackbar has been shown in the form.
     */
    private TextView snackbarText() {
        return form.findViewById(com.google.android.material.R.id.snackbar_text);
    }

    @Test
    public void barTapsSetClearOrKeepTheRating() {
        // A tap at 21 lies past the top value of 20 and sets nothing. A tap at 12 then gives the
        // question a rating of 60, five times the bar's value.
        Ui.tap(bar, 21);
        assertEquals(RatingBar.NOT_RATED, bar.getRating());
        Ui.tap(bar, 12);
        assertEquals(60, question.getRating());
        // A tap within one step clears the rating.
        Ui.tap(bar, 13);
        assertEquals(RatingBar.NOT_RATED, bar.getRating());
        // On an unrated bar a tap simply sets the value, here 0, without a snackbar.
        Ui.tap(bar, 0);
        assertNull(snackbarText());
        // A tap farther away keeps it and shows the hint.
        Ui.tap(bar, 2);
        assertEquals(0, bar.getRating());
        assertNotNull(snackbarText());
        assertEquals(form.getString(R.string.change_answer_hint), snackbarText().getText().toString());
    }

    @Test
    public void labelTapsStepTheRatingWithinTheScale() {
        assertEquals("Good", ((TextView) question.findViewById(R.id.low_label)).getText().toString());
        // From unrated, the low label gives 9 and two high taps give 12, as if stepping from 10.
        // Steps stop at 20, and a low step below 0 returns the bar to unrated.
        question.findViewById(R.id.low_label).performClick();
        assertEquals(9, bar.getRating());
        bar.setRating(RatingBar.NOT_RATED);
        question.findViewById(R.id.high_label).performClick();
        question.findViewById(R.id.high_label).performClick();
        assertEquals(12, bar.getRating());
        bar.setRating(20);
        question.findViewById(R.id.high_label).performClick();
        assertEquals(20, bar.getRating());
        bar.setRating(0);
        question.findViewById(R.id.low_label).performClick();
        assertEquals(RatingBar.NOT_RATED, bar.getRating());
    }
}
