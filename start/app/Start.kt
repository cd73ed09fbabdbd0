/*
 * Launches the chosen tab, then polls the visible texts until they stop changing, so the printed
 * texts and the PNG show a settled screen rather than one still loading.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app in Robolectric with the backend and sign-in stand-ins, opens one tab,
 * waits for its loads, prints the texts it shows and writes target/start-TAB.png.
 * Options (system properties): tab=posters|videos|resources, user=tutor|student|parent|guest,
 * batch=B1 (resources of that batch), coowner=yes|no (co-owner resource permission).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class Start : ScreenTest() {
    @Test
    fun run() {
        val tab = System.getProperty("tab", "posters")
        val user = System.getProperty("user", "tutor")
        // An unknown tab name gives index -1. Coowner maps "yes" to 1 and any other value to 0. A
        // missing batch or coowner property passes null.
        val activity = launch(
            listOf("posters", "videos", "resources").indexOf(tab), user,
            System.getProperty("batch")?.let { batch(it) }, System.getProperty("coowner")?.let { if (it == "yes") 1 else 0 }
        )
        var last = ""
        var stable = 0
        // At most 150 rounds about 100 ms apart. The loop stops after nine equal readings in a row
        // (stable reaches 8); otherwise the cap ends it and the last reading is printed.
        for (i in 0 until 150) {
            idle()
            val now = texts(activity.window.decorView).joinToString("\n")
            stable = if (now == last) stable + 1 else 0
            last = now
            if (stable >= 8) break
            Thread.sleep(100)
        }
        println("== $tab as $user ==\n$last")
        toast()?.let { println("toast: $it") }
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/start-$tab.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-$tab.png")
    }

    /**
     * Walks the tree depth-first in child order. It skips hidden views and their whole subtrees,
     * and TextViews whose text is blank.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
