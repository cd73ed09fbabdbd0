/*
 * Before each touch reaches the list, asks ancestors not to intercept it. Returning false lets the
 * RecyclerView still handle the touch itself.
 */
package app.grow.posters.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class ItemTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        rv.parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
