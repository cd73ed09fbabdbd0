/*
 * Builds check boxes from the tags in the intent, each pre-checked from isSelected, and finishes
 * with RESULT_OK and the chosen tags when Done is tapped.
 */
package co.classplus.app.ui.common.freeresources.selecttags

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import co.april2019.slep.R
import co.classplus.app.data.model.base.NameId

/** One check box per tag; Done returns the checked ones as PARAM_ITEMS. */
class SelectTagsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tags)
        // An absent list yields an empty screen, and Done then returns an empty list.
        val tags = intent.getParcelableArrayListExtra<NameId>("param_selectable_list") ?: arrayListOf()
        val list = findViewById<ViewGroup>(R.id.llTags)
        val boxes = tags.map { tag ->
            CheckBox(this).apply {
                text = tag.name
                isChecked = tag.isSelected
                list.addView(this)
            }
        }
        findViewById<View>(R.id.btnDone).setOnClickListener {
            // boxes is built in tag order, so index i matches tags[i]. Chosen tags get isSelected
            // set to true, and an empty choice still returns RESULT_OK.
            val chosen = tags.filterIndexed { i, _ -> boxes[i].isChecked }.onEach { it.isSelected = true }
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("PARAM_ITEMS", ArrayList(chosen)))
            finish()
        }
    }
}
