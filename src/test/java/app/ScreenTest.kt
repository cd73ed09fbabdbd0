/*
 * Base for the screen tests. Each test resets the stub backend and event log, signs in a user,
 * builds MainActivity on a chosen tab, then polls until asynchronous loads show up. Helpers read
 * the activity stored in a, so every launch replaces the activity that later calls look at.
 */
package app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import co.april2019.slep.R
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.tracking.EventLog
import backend.SignIn
import backend.StubServer
import co.classplus.app.data.model.base.BatchBaseModel
import co.classplus.app.data.model.batch.list.BatchCoownerSettings
import com.google.gson.Gson
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Starts each test on the backend's file data, and launches the app as the start does. */
@RunWith(RobolectricTestRunner::class)
abstract class ScreenTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        StubServer.start()
        // Reset restores stub data changed by earlier tests, and clearing the log keeps events
        // from carrying over between tests.
        StubServer.reset()
        EventLog.events.clear()
    }

    /**
     * Throws NoSuchElementException when the stub has no batch with that code.
     */
    fun batch(code: String): BatchBaseModel = Gson().fromJson(
        StubServer.data.getAsJsonArray("batches").first { it.asJsonObject["batchCode"].asString == code }, BatchBaseModel::class.java
    )

    lateinit var a: MainActivity
    val list get() = a.view<RecyclerView>(R.id.recyclerView)

    /**
     * Reads only rows currently attached as child views, not every adapter item. Each row must
     * contain tvTitle.
     */
    fun titles() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }

    fun openResources(n: Int, user: String = "tutor", batch: String? = null, coowner: Int? = null) {
        // Tab 2 is the resources tab used by the resource tests.
        launch(2, user, batch?.let { batch(it) }, coowner)
        waitUntil("resources") { list.count() == n }
    }

    fun launch(tab: Int, user: String = "tutor", batch: BatchBaseModel? = null, coowner: Int? = null): MainActivity {
        SignIn.signIn(app, user)
        val intent = Intent(app, MainActivity::class.java).putExtra("tab", tab)
        batch?.let { intent.putExtra("param_batch_details", it) }
        coowner?.let { intent.putExtra("param_coowner_settings", BatchCoownerSettings().apply { resourceManagementPermission = it }) }
        // setup runs the activity through create, start, resume and visible, so its first loads
        // have started when this returns.
        a = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return a
    }

    fun waitUntil(what: String, check: () -> Boolean) {
        // Polls for up to five seconds, draining the main looper before each check and sleeping 20
        // ms between checks so background work can finish.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (check()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Counts adapter items, including rows not laid out, and returns 0 when no adapter is set.
     */
    fun RecyclerView.count() = adapter?.itemCount ?: 0

    fun pullToRefresh(id: Int) {
        val swipe = a.view<SwipeRefreshLayout>(id)
        swipe.isRefreshing = true
        // The listener is read from the widget's private field and invoked the way a pull would
        // invoke it. The wait ends once the screen turns refreshing off.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        waitUntil("reload") { !swipe.isRefreshing }
    }

    fun returnFromBackStack() {
        // A blank fragment replaces the screen on the back stack, and popping it restores the
        // screen. This re-creates the screen's view while keeping the same activity.
        a.supportFragmentManager.beginTransaction().replace(R.id.container, Fragment()).addToBackStack(null).commit()
        idle()
        a.supportFragmentManager.popBackStack()
        idle()
    }

    /**
     * Returns the first attached fragment of type T and throws if none is attached.
     */
    inline fun <reified T : Fragment> FragmentActivity.screen(): T = supportFragmentManager.fragments.filterIsInstance<T>().first()

    fun <T : View> FragmentActivity.view(id: Int): T = findViewById(id)
}
