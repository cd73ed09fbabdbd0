/*
 * Base for the app's fragments. Once the view exists it calls onViewReady and then refreshData. It
 * keeps one loading flag, which showLoader and hideLoader set while calling the subclass hooks,
 * and shows messages as short toasts.
 */
package app.ui.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import co.april2019.slep.R

/** Runs onViewReady then refreshData once the view exists, and holds the loader state and toasts. */
abstract class BaseFragment : Fragment() {

    lateinit var vmFactory: ViewModelProvider.Factory

    private var loading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view)
        // Runs after onViewReady, so loading can rely on the views and listeners set up there.
        refreshData()
    }

    open fun onViewReady(view: View) {}

    open fun refreshData() {}

    /**
     * False while a loader or refresh is on.
     */
    open fun isContentReady(): Boolean = !loading

    open fun showLoading() {}

    open fun hideLoading() {}

    fun showLoader() {
        loading = true
        showLoading()
    }

    fun hideLoader() {
        loading = false
        hideLoading()
    }

    fun setRefreshing(refreshing: Boolean) {
        // Changes only the flag; the showLoading and hideLoading hooks are not called.
        loading = refreshing
    }

    fun isLoadingNow(): Boolean = loading

    /**
     * Builds a new component on each call.
     */
    fun getFragmentComponent(): FragmentComponent = FragmentComponent(requireActivity().application)

    fun getBaseActivity(): FragmentActivity = requireActivity()

    fun showError(message: String?) = showToastMessage(message ?: getString(R.string.something_went_wrong))

    fun showMessage(message: String?) = message?.let { showToastMessage(it) }

    fun showToast(@StringRes id: Int) = showToastMessage(getString(id))

    /**
     * requireContext throws once the fragment is detached, so the toast helpers work only while it
     * is attached.
     */
    fun showToastMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
}
