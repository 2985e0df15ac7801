/*
 * Drives the about screen and the user guide through the task list's menu under Robolectric.
 * Ui.startMain opens the list, a menu click starts the screen, and Ui.next takes the activity that
 * was started. Each test then reads views by id and checks the links, the logo's animations and
 * where Up or a tap leads.
 */
package org.calvatix.nasa_tlx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12: the about screen and the user guide from the task list's menu. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Passes only if the text is a Spanned with at least one URLSpan. Plain text fails the cast,
     * and text without spans fails on index 0, so both a link movement method and a real https
     * link are required.
     */
    private static void assertLinked(TextView view) {
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) view.getText();
        assertTrue(text.getSpans(0, text.length(), URLSpan.class)[0].getURL().startsWith("https://"));
    }

    @Test
    public void aboutShowsVersionLinksAndLogos() {
        MainActivity main = Ui.startMain(false);
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = Ui.next(main, AboutActivity.class);
        // The name line is the app name, then a space, then v1.8.3.
        assertEquals(about.getString(R.string.app_name) + " v1.8.3",
                ((TextView) about.findViewById(R.id.appNameView)).getText().toString());
        assertLinked(about.findViewById(R.id.copyright));
        assertLinked(about.findViewById(R.id.licenseTextView));

        View logo = about.findViewById(R.id.AppLogo);
        // 1.5 seconds of idle time lets the first spin end at one full turn. After the click, five
        // seconds end the flip at 3600 degrees, which is ten turns about the vertical axis.
        Ui.idle(1500);
        assertEquals(360f, logo.getRotation(), 0.1f);
        logo.performClick();
        Ui.idle(5000);
        assertEquals(3600f, logo.getRotationY(), 0.1f);

        ViewGroup page = (ViewGroup) logo.getParent();
        // The last child of the logo's parent must open an https address with ACTION_VIEW when
        // tapped.
        page.getChildAt(page.getChildCount() - 1).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https", store.getData().getScheme());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void userGuideShowsLinkedInstructions() {
        MainActivity main = Ui.startMain(false);
        shadowOf(main).clickMenuItem(R.id.user_guide);
        UserGuideActivity guide = Ui.next(main, UserGuideActivity.class);
        TextView text = guide.findViewById(R.id.instructionsTextView);
        assertTrue(text.getText().toString().contains("Rating the tasks"));
        assertLinked(text);
        // Up leads to the task list, the guide's parent.
        assertTrue(shadowOf(guide).clickMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), guide.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
