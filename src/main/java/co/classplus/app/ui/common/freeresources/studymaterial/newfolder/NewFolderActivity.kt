/*
 * Creates or renames a folder by posting one map to saveFolder, then finishes with RESULT_OK. A
 * failure keeps the screen open and shows a toast. The same body shape is sent in both cases, with
 * id left null when creating.
 */
package co.classplus.app.ui.common.freeresources.studymaterial.newfolder

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.data.ApiClient
import app.ui.base.ApiError
import co.april2019.slep.R
import co.classplus.app.data.model.base.NameId
import io.reactivex.schedulers.Schedulers

/** PARAM_TYPE: 2 new free folder, 3 new batch folder, 5 edit free folder, 6 edit batch folder. */
class NewFolderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_folder)
        // An absent PARAM_TYPE counts as 2; only 5 and 6 switch to edit mode.
        val isEdit = intent.getIntExtra("PARAM_TYPE", 2).let { it == 5 || it == 6 }
        setTitle(if (isEdit) R.string.edit_folder else R.string.new_folder)
        val etName = findViewById<EditText>(R.id.etName)
        if (isEdit) etName.setText(intent.getStringExtra("PARAM_NAME"))
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            val tags = intent.getParcelableArrayListExtra<NameId>("PARAM_TAGS").orEmpty()
            // id is sent only when editing, and only if PARAM_ID was put as an Int; any other type
            // gives null. An absent parent folder sends 0.
            val body = mapOf(
                "id" to if (isEdit) intent.extras?.get("PARAM_ID") as? Int else null,
                "name" to etName.text.toString(),
                "parentFolderId" to intent.getIntExtra("PARAM_PARENT_FOLDER", 0),
                "batchCode" to intent.getStringExtra("PARAM_BATCH_RESOURCE"),
                "tagIds" to tags.map { it.id }
            )
            // No observeOn is applied, so the callbacks can run on an io thread; both therefore
            // move their work to the UI thread.
            ApiClient.get(this).saveFolder(body).subscribeOn(Schedulers.io()).subscribe(
                { runOnUiThread { setResult(RESULT_OK); finish() } },
                { t -> runOnUiThread { toastError(t) } }
            )
        }
    }
}

/**
 * Shows the parsed API error message, or a generic text when none can be extracted.
 */
internal fun AppCompatActivity.toastError(t: Throwable) = Toast.makeText(
    this, ApiError.from(t).retrofitException?.msg() ?: getString(R.string.something_went_wrong), Toast.LENGTH_SHORT
).show()
