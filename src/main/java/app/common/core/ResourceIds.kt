package app.common.core

import co.april2019.slep.R

object ResourceIds {
    val swipeRefreshLayout = R.id.swipeRefreshLayout
}
