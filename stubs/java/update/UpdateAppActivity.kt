package update

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * STAND-IN for UpdateAppUtils' update screen: the new version's content, an update button that
 * hands the APK's URL to the device, and, unless forced, a button to put it off.
 */
class UpdateAppActivity : Activity() {

    private val force get() = intent.getBooleanExtra(UpdateAppUtils.EXTRA_FORCE, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishOnTouchOutside(!force)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 48) }
        root.addView(TextView(this).apply { text = "发现新版本" })
        root.addView(TextView(this).apply { text = intent.getCharSequenceExtra(UpdateAppUtils.EXTRA_CONTENT) })
        root.addView(Button(this).apply {
            text = "立即更新"
            setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra(UpdateAppUtils.EXTRA_APK_URL))))
                if (!force) finish()
            }
        })
        if (!force) {
            root.addView(Button(this).apply {
                text = "暂不更新"
                setOnClickListener { finish() }
            })
        }
        setContentView(root)
    }

    override fun onBackPressed() {
        if (!force) super.onBackPressed()
    }
}
