/*
 * A LinearLayoutManager that logs and swallows any IndexOutOfBoundsException thrown during layout,
 * leaving that pass unfinished instead of crashing; other exceptions still propagate.
 */
package co.classplus.app.ui.tutor.grow.common

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.utils.ErrorLogger

class WrapContentLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            ErrorLogger.log(e)
        }
    }
}
