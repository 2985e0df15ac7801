/*
 * Shows the user guide screen, rendering the instructions string resource as HTML with tappable
 * links and an Up button in the action bar.
 */
package org.calvatix.nasa_tlx

import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView

class UserGuideActivity : TLXBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_guide)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val textView = findViewById<TextView>(R.id.instructionsTextView)
        @Suppress("DEPRECATION")
        textView.text = Html.fromHtml(getString(R.string.instructions_text))
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
