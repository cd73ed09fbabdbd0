package app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.SignIn
import backend.StubServer
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start: runs the app in Robolectric with the backend and sign-in stand-ins, opens one tab,
 * waits for its loads, prints the texts it shows and writes target/start-TAB.png.
 * Options (system properties): tab=posters|videos|resources, user=tutor|student|parent|guest,
 * batch=B1 (resources of that batch), coowner=yes|no (co-owner resource permission).
 */
@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class Start {
    @Test
    fun run() {
        StubServer.start()
        val app = RuntimeEnvironment.getApplication()
        val tab = System.getProperty("tab", "posters")
        SignIn.signIn(app, System.getProperty("user", "tutor"))
        val intent = Intent(app, MainActivity::class.java).putExtra("tab", listOf("posters", "videos", "resources").indexOf(tab))
        System.getProperty("batch")?.let { code ->
            val batch = StubServer.data.getAsJsonArray("batches").first { it.asJsonObject["batchCode"].asString == code }
            intent.putExtra("param_batch_details", Gson().fromJson(batch, BatchBaseModel::class.java))
        }
        System.getProperty("coowner")?.let {
            intent.putExtra("param_coowner_settings", BatchCoownerSettings().apply { resourceManagementPermission = if (it == "yes") 1 else 0 })
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        var last = ""
        var stable = 0
        for (i in 0 until 150) {
            shadowOf(Looper.getMainLooper()).idle()
            val now = texts(activity.window.decorView).joinToString("\n")
            stable = if (now == last) stable + 1 else 0
            last = now
            if (stable >= 8) break
            Thread.sleep(100)
        }
        println("== $tab as ${System.getProperty("user", "tutor")} ==\n$last")
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start-$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-$tab.png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
