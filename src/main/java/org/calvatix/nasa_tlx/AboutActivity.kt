/*
 * Builds the about screen: it renders two HTML string resources with tappable links, appends the
 * installed version name to the app name from the layout, and plays entry animations on the logo
 * and the name block. Tapping the logo spins it, the other click handler opens a store page in
 * whatever app handles a view intent, and the Up button closes the screen.
 */
package org.calvatix.nasa_tlx

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

class AboutActivity : TLXBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val copyrightView = findViewById<TextView>(R.id.copyright)
        copyrightView.text = Html.fromHtml(getString(R.string.about_copyright), Html.FROM_HTML_MODE_LEGACY)
        // LinkMovementMethod is what makes the anchors produced by Html.fromHtml respond to taps;
        // without it they show only as styled text.
        copyrightView.movementMethod = LinkMovementMethod.getInstance()
        val licenseTextView = findViewById<TextView>(R.id.licenseTextView)
        licenseTextView.text = Html.fromHtml(getString(R.string.license_text), Html.FROM_HTML_MODE_LEGACY)
        licenseTextView.movementMethod = LinkMovementMethod.getInstance()
        val appNameView = findViewById<TextView>(R.id.appNameView)
        val pInfo = packageManager.getPackageInfo(packageName, 0)
        // The version is appended to whatever text the layout gives the view, e.g. "App" with
        // versionName "2.0" becomes "App v2.0".
        appNameView.text = StringBuilder().append(appNameView.text).append(" v").append(pInfo.versionName).toString()

        val defaultInterpolator = DecelerateInterpolator()
        // The zero-length animation sets the start 300 px to the left, and the next call slides
        // the logo back to 0 over 1.5 s while it turns once.
        findViewById<View>(R.id.AppLogo)?.animate()?.translationX(-300f)?.setDuration(0)?.start()
        findViewById<View>(R.id.AppLogo)?.animate()?.translationX(0f)?.setInterpolator(defaultInterpolator)
            ?.rotation(360f)?.setDuration(1500)?.start()

        findViewById<View>(R.id.NameAndCopyrightLayout)?.animate()?.translationX(1000f)?.setDuration(0)?.start()
        findViewById<View>(R.id.NameAndCopyrightLayout)?.animate()?.translationX(0f)?.setDuration(500)
            ?.setInterpolator(defaultInterpolator)?.start()
    }

    fun onClickLogo(v: View) {
        // rotationYBy(3600f) adds ten full turns around the vertical axis, slowing down over five
        // seconds.
        v.animate()?.setInterpolator(DecelerateInterpolator())
            ?.rotationYBy(3600f)
            ?.setDuration(5000)
            ?.start()
    }

    fun onClickCalvatixLogo(v: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example-developer"))
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                // The screen is closed, yet the item still goes to super, whose result is
                // returned.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
