/*
 * Inflates the add bottom sheet without a parent, so whoever shows it must attach root; it exposes
 * the header, two option labels and the cancel label.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import co.april2019.slep.R

class BottomSheetAddBinding(val root: View) {
    val llHeader: View = root.findViewById(R.id.llHeader)
    val tvOption1: TextView = root.findViewById(R.id.tvOption1)
    val tvOption2: TextView = root.findViewById(R.id.tvOption2)
    val tvCancel: TextView = root.findViewById(R.id.tvCancel)

    companion object {
        fun inflate(inflater: LayoutInflater) = BottomSheetAddBinding(inflater.inflate(R.layout.bottom_sheet_add, null, false))
    }
}
