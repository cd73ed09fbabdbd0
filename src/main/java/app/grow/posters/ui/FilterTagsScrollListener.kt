/*
 * When a drag starts on the tag list, asks its parent chain not to intercept touches, so the
 * gesture stays with the list.
 */
package app.grow.posters.ui

import androidx.recyclerview.widget.RecyclerView

class FilterTagsScrollListener(private val recyclerView: RecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) recyclerView.parent?.requestDisallowInterceptTouchEvent(true)
    }
}
