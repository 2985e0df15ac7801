/*
 * A custom view that draws a horizontal scale of 20 steps with a red mark at the current rating,
 * and lets the user set that rating by tapping. Height is fixed from dp constants, and width is
 * taken from the layout. onDraw creates scaleRect on its first pass, and onTouchEvent then uses it
 * to turn a tap's x into a step. A first tap sets the rating. A tap at or next to the current mark
 * clears it. A tap farther away only shows a hint and leaves the rating unchanged.
 */
package org.calvatix.nasa_tlx;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.material.snackbar.Snackbar;

public class RatingBar extends View
{
	/**
	 * Lowest value setRating accepts; Results also uses it as the starting value of every rating.
	 */
	public static final int NOT_RATED = -1;
	private final int numberOfSteps = 20;
	private Paint scalePaint;
	private Paint ratingMarkPaint;
	/**
	 * These three sizes are in dp and are multiplied by display_scale wherever they become pixels.
	 */
	private int scaleHeight = 24;
	private int horizontal_margin = 10;
	private int vertical_margin = 4;

	private Rect scaleRect;
	private float display_scale;
	private int rating_value = NOT_RATED;
	private Context context;

	
	public RatingBar(Context context)
	{
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		// Pixels per dp, for example 2.0 on a density of 320 dpi.
		display_scale = getContext().getResources().getDisplayMetrics().density;
		scalePaint = new Paint();
		scalePaint.setColor(getThemeTextColor(context));
		scalePaint.setStrokeWidth(2.0f*display_scale);
		ratingMarkPaint = new Paint();
		ratingMarkPaint.setColor(0xFFFF0000);
        ratingMarkPaint.setStrokeWidth(6.0f*display_scale);
	}

	private int getThemeTextColor(Context context) 
	{
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = context.getTheme();
		theme.resolveAttribute(android.R.attr.textColor, typedValue, true);
		
		int color = typedValue.data;

		// A theme whose textColor resolves to 0 falls back to black, so the scale stays visible.
		return (color != 0 ? color : Color.BLACK);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The width spec is passed on unchanged, while the height is scale plus both vertical
		// margins, e.g. (24+2*4)*2 = 64 px at density 2.
		setMeasuredDimension(widthMeasureSpec, (int)(display_scale*((scaleHeight+vertical_margin*2))));
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		float scaleLeft = this.horizontal_margin*display_scale;
		float scaleRight = canvas.getWidth()-this.horizontal_margin*display_scale;
		float scaleTop = this.vertical_margin*display_scale;
		float scaleBottom = scaleTop + this.scaleHeight*display_scale;

		// The baseline runs along the bottom of the scale area, between the horizontal margins.
		canvas.drawLine(scaleLeft, scaleBottom, scaleRight, scaleTop + this.scaleHeight*display_scale, scalePaint);

		// The width is computed in dp and turned back into pixels in stepWidth, e.g. a 400 px
		// canvas at density 2 gives 200-20 = 180 dp and steps of 2*180/20 = 18 px.
		float scaleWidth = (canvas.getWidth()/display_scale)-this.horizontal_margin*2;
		float stepWidth = display_scale*scaleWidth/numberOfSteps;
		float xpos;
		float ypos;

		// draw lines marking steps in scale
		for (int i = 0; i < (numberOfSteps+1); i++)
		{
			// Ticks reach half the scale height; the middle one (step 10 of 0..20) gets ypos 0 so
			// it spans the full height.
			ypos = (0.5f)*(this.scaleHeight*display_scale);
			if (10 == i)
			{
				ypos = 0;
			}

			xpos = i * stepWidth;
			canvas.drawLine(this.horizontal_margin*display_scale + xpos, scaleTop + ypos,
					this.horizontal_margin*display_scale + xpos, scaleTop + this.scaleHeight*display_scale, scalePaint);
		}
        // draw rating value
		if ((rating_value >= 0) && (rating_value <= numberOfSteps))
		{
			canvas.drawLine(this.horizontal_margin*display_scale + rating_value*stepWidth, scaleTop,
						this.horizontal_margin*display_scale + rating_value*stepWidth, scaleTop + this.scaleHeight*display_scale, ratingMarkPaint);
		}
		// The rectangle is taken from the first canvas drawn and is not refreshed if the view is
		// later resized.
		if (scaleRect == null)
		{
			scaleRect = new Rect((int)(this.horizontal_margin*display_scale), 0, 
					(int) (canvas.getWidth() - this.horizontal_margin*display_scale), canvas.getHeight());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		int action = e.getActionMasked();
		int x = (int) e.getX(0);

		hideKeyboard(this);

		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_POINTER_UP)
		{
			// Integer division maps x to a step, e.g. left 20 and width 360 give 18 px per step,
			// so x=200 yields 180/18 = 10; taps in the left margin truncate to 0 or -1, and taps
			// past the right end give values over 20 that setRating ignores.
			int new_rating = (x-scaleRect.left)/(scaleRect.width()/numberOfSteps);
			if (getRating() == NOT_RATED) {
				setRating(new_rating);
			} else {
				// check if there is a big jump (to prevent errors)
				if (Math.abs(new_rating - getRating()) < 2) {
					setRating(NOT_RATED);
				} else {
					// The hint stays for 8000 ms unless dismissed with the action button.
					final Snackbar snackBar = Snackbar.make(RatingBar.this, R.string.change_answer_hint, 8000);
					snackBar.setAction("Dismiss", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							snackBar.dismiss();
						}
					});
					snackBar.show();
				}
			}
		}

		// Consuming every event keeps the ACTION_UP that sets the rating coming to this view.
		return true;
	}

	public void setRating(int rating)
	{
		// Values outside -1..20 are dropped without a redraw.
		if ((rating >= NOT_RATED) && (rating <= numberOfSteps))
		{
			rating_value = rating;
			invalidate();
		}
	}

	public int getRating()
	{
		return rating_value;
	}

	public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) RatingBar.this.getContext().
        		getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the soft keyboard attached to the given view's window, so a tap here takes focus
        // away from any text field.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
	}
}
