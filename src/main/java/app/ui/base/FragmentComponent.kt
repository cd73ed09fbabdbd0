/*
 * Wires view model creation. inject gives a fragment a factory, and the factory builds each known
 * view model with the cached Api and a fresh Session. inject must run before the fragment reads
 * vmFactory; reading it earlier throws as an uninitialized lateinit.
 */
package app.ui.base

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.common.core.ui.grow.posters.view.viewmodel.PostersViewModelV2
import app.data.ApiClient
import app.data.Session
import app.ui.batchresources.BatchResourcesViewModel
import com.app.core.ui.tutor.grow.videos.viewmodel.VideoTemplatesViewModel

/** Hands each fragment the factory that builds its view model on the data layer and the session. */
class FragmentComponent(private val app: Application) {
    fun inject(fragment: BaseFragment) {
        fragment.vmFactory = ViewModelFactory(app)
    }
}

class ViewModelFactory(private val app: Application) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val api = ApiClient.get(app)
        val session = Session(app)
        // Matches the exact class, so a subclass or any other view model throws
        // IllegalArgumentException.
        return when (modelClass) {
            PostersViewModelV2::class.java -> PostersViewModelV2(api)
            VideoTemplatesViewModel::class.java -> VideoTemplatesViewModel(api, session)
            BatchResourcesViewModel::class.java -> BatchResourcesViewModel(app, api, session)
            else -> throw IllegalArgumentException("Unknown view model ${modelClass.name}")
        } as T
    }
}
