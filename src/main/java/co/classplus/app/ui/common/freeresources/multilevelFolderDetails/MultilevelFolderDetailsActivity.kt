/*
 * Keeps the Add menu item hidden while a fragment is being swapped in, and reveals it only after
 * that fragment calls onScreenReady. Choosing Add is passed to whichever fragment sits in the
 * container.
 */
package co.classplus.app.ui.common.freeresources.multilevelFolderDetails

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.data.Session
import app.ui.batchresources.BatchResourcesFragment
import co.april2019.slep.R

/** Hosts the study material of one folder; a tutor gets the Add action. */
open class MultilevelFolderDetailsActivity : AppCompatActivity(), BatchResourcesFragment.HostCallbacks {
    private var canAdd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        intent.getStringExtra("PARAM_FOLDER_NAME")?.let { title = it }
        // On recreation the fragment manager restores the old fragment, so a new one is added only
        // on first launch.
        if (savedInstanceState == null) show(createFragment())
    }

    /**
     * Open, so a subclass can host a different fragment. The default reads the batch, the co-owner
     * settings, the free flag and the id from the intent, using false and 0 when they are absent.
     */
    protected open fun createFragment(): Fragment = BatchResourcesFragment.newInstance(
        intent.getParcelableExtra("param_batch_details"), intent.getParcelableExtra("param_coowner_settings"),
        intent.getBooleanExtra("PARAM_FREE_RESOURCE", false), intent.getIntExtra("PARAM_ID", 0)
    )

    protected fun show(fragment: Fragment) {
        canAdd = false
        // invalidateOptionsMenu reruns onCreateOptionsMenu, so the item's visibility follows
        // canAdd.
        invalidateOptionsMenu()
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    override fun hasOwnerAccess() = Session(this).isType(Session.TUTOR)

    override fun onScreenReady() {
        canAdd = hasOwnerAccess()
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        menu.findItem(R.id.action_add).isVisible = canAdd
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Add reaches the container fragment only if it is a BatchResourcesFragment; otherwise the
        // click is still consumed and nothing happens.
        if (item.itemId != R.id.action_add) return super.onOptionsItemSelected(item)
        (supportFragmentManager.findFragmentById(R.id.container) as? BatchResourcesFragment)?.showAddDialog()
        return true
    }
}
