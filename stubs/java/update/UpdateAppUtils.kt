package update

import android.content.Context
import android.content.Intent
import model.UiConfig
import model.UpdateConfig

/**
 * STAND-IN for UpdateAppUtils (not served): update() shows the update screen (UpdateAppActivity)
 * with the content; its button hands the APK's URL to the device (ACTION_VIEW), which downloads
 * and installs it. A forced update can't be put off.
 */
class UpdateAppUtils private constructor() {

    companion object {
        const val EXTRA_APK_URL = "apk_url"
        const val EXTRA_CONTENT = "content"
        const val EXTRA_FORCE = "force"

        @JvmStatic
        fun getInstance() = UpdateAppUtils()
    }

    private var apkUrl = ""
    private var content: CharSequence = ""
    private var uiConfig = UiConfig()
    private var updateConfig = UpdateConfig()

    fun apkUrl(url: String) = apply { apkUrl = url }

    fun uiConfig(config: UiConfig) = apply { uiConfig = config }

    fun updateConfig(config: UpdateConfig) = apply { updateConfig = config }

    fun updateContent(text: CharSequence) = apply { content = text }

    fun update() {
        // the library finds the application itself; it is not handed a Context
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context
        app.startActivity(Intent(app, UpdateAppActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(EXTRA_APK_URL, apkUrl)
            .putExtra(EXTRA_CONTENT, content)
            .putExtra(EXTRA_FORCE, updateConfig.force))
    }
}
