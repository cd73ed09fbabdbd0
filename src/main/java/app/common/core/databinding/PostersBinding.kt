/*
 * Wraps an inflated posters layout and looks up its two lists and the included loader once, at
 * construction, so callers reach them as properties.
 */
package app.common.core.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.april2019.slep.R

class PostersBinding(val root: View) {
    val filterTagsList: RecyclerView = root.findViewById(R.id.filterTagsList)
    val postersList: RecyclerView = root.findViewById(R.id.postersList)
    val loader = Included(root.findViewById(R.id.loader))

    /**
     * Holds only the loader's root view; no children of the included layout are looked up.
     */
    class Included(val root: View)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            PostersBinding(inflater.inflate(R.layout.posters, parent, attach))
    }
}
