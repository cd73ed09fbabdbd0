/*
 * Exercises the resource screen's item actions (adding, editing, deleting, renaming, hiding,
 * playing and sharing) and checks the toasts, dialogs, started activities and logged events they
 * produce. Started activities are only recorded, not run. Each child activity is therefore built
 * by hand from the intent the screen started for a result, and its outcome is fed back with
 * finishWith. Most tests open a tutor's batch B1 showing five rows: one folder followed by videos.
 */
package app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.tracking.EventLog
import app.ui.batchresources.BatchResourcesFragment
import app.ui.common.utils.dialogs.RenameDialog
import app.ui.common.utils.dialogs.VisibilityDialog
import backend.StubServer
import co.april2019.slep.R
import co.classplus.app.ui.common.freeresources.studymaterial.newfolder.NewFolderActivity
import co.classplus.app.ui.tutor.batchdetails.resources.addresource.AddResourceActivity
import co.classplus.app.ui.tutor.batchdetails.resources.playvideo.PlayVideoActivity
import co.classplus.app.ui.tutor.batchdetails.resources.ytcustom.YTPlayerActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class ResourcesActionsTest : ScreenTest() {
    private fun row(i: Int) = list.getChildAt(i)
    /**
     * Screen-view events are dropped so each test compares only the actions it caused. An event's
     * ACTION property is used when set, otherwise its name.
     */
    private fun actions() = EventLog.events.filter { it.name != "Screen view" }.map { it.properties["ACTION"] ?: it.name }
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun shownDialog(tag: String): AlertDialog {
        idle()
        // Idling first lets the pending dialog-fragment commit finish before the tag is looked up
        // in the screen's child fragment manager.
        return (a.screen<BatchResourcesFragment>().childFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    }

    private fun open(user: String = "tutor", batch: String? = "B1", coowner: Int? = null, n: Int = 5) = openResources(n, user, batch, coowner)

    private fun menu(i: Int, item: Int) {
        (row(i).findViewById<View>(R.id.ivVideoMore) ?: row(i).findViewById(R.id.ivFolderMore)).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the chosen item rather than clicking
        // through the menu view.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    private fun sheetOption(id: Int): Intent {
        shadowOf(a).clickMenuItem(R.id.action_add)
        (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(id)!!.performClick()
        // Returns the intent the chosen sheet option started for a result, so the test can build
        // that activity and later answer the request.
        return shadowOf(a).nextStartedActivityForResult.intent
    }

    private fun finishWith(request: Intent, done: Activity) {
        waitUntil("saved") { done.isFinishing }
        // The child activity's result code and data are delivered back to the main activity as the
        // answer to the original request.
        shadowOf(a).receiveResult(request, shadowOf(done).resultCode, shadowOf(done).resultIntent)
    }

    @Test
    fun addActionOpensTheSheetAndCancelLogsBackOnce() {
        open()
        shadowOf(a).clickMenuItem(R.id.action_add)
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals(a.getString(R.string.new_video), sheet.findViewById<TextView>(R.id.tvOption2)!!.text)
        sheet.findViewById<View>(R.id.tvCancel)!!.performClick()
        waitUntil("dismissed") { !sheet.isShowing }
        // Cancelling must log exactly one back event after the open event.
        assertEquals(listOf("Add resource open", "Batch video back button click"), actions())
        assertEquals("B1", EventLog.events.first { it.name == "Add resource open" }.properties["batchCode"])
    }

    @Test
    fun newFolderIsCreatedInTheBatch() {
        open()
        val request = sheetOption(R.id.tvOption1)
        // The first sheet option starts the folder editor with type 3.
        assertEquals(3, request.getIntExtra("PARAM_TYPE", 0))
        val editor = Robolectric.buildActivity(NewFolderActivity::class.java, request).setup().get()
        editor.view<EditText>(R.id.etName).setText("Optics")
        editor.view<View>(R.id.btnSave).performClick()
        finishWith(request, editor)
        waitUntil("listed") { "Optics" in titles() }
    }

    @Test
    fun editFolderSavesTheNewName() {
        open()
        menu(0, R.id.action_edit)
        // Edit opens the same folder editor used for creation, prefilled from the row-0 folder.
        val request = shadowOf(a).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(NewFolderActivity::class.java, request).setup().get()
        assertEquals("Mechanics", editor.view<EditText>(R.id.etName).text.toString())
        editor.view<EditText>(R.id.etName).setText("Dynamics")
        editor.view<View>(R.id.btnSave).performClick()
        finishWith(request, editor)
        waitUntil("renamed") { titles().getOrNull(0) == "Dynamics" }
    }

    @Test
    fun newYoutubeVideoIsAddedLoggedAndOffersSharing() {
        open()
        val request = sheetOption(R.id.tvOption2)
        val adder = Robolectric.buildActivity(AddResourceActivity::class.java, request).setup().get()
        adder.view<EditText>(R.id.etTitle).setText("Waves")
        adder.view<EditText>(R.id.etLink).setText("https://youtu.be/Wv1Wv2Wv3Wv")
        adder.view<View>(R.id.btnAdd).performClick()
        finishWith(request, adder)
        // The new video lands just after the single folder in row 0, and the stub's last stored
        // video records the youtube type.
        waitUntil("listed") { titles().getOrNull(1) == "Waves" }
        assertEquals("youtube", StubServer.data.getAsJsonArray("videos").last().asJsonObject["type"].asString)
        assertTrue("Batch video added" in actions())
        // A dialog titled with the new video's name follows the add; this is the sharing offer.
        assertEquals("Waves", alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }

    @Test
    fun deleteFolderAndVideoAfterConfirmRemovesThem() {
        open()
        menu(0, R.id.action_delete)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Deleting row 0 removes the folder, so the video Lab safety moves up to row 0. Deleting
        // it as well leaves three videos. The folder delete logs one event, while the video delete
        // logs its own event followed by the shared delete event.
        waitUntil("folder deleted") { titles().firstOrNull() == "Lab safety" }
        menu(0, R.id.action_delete)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("video deleted") { titles() == listOf("Trigonometry", "Chemical bonds", "Newton's laws") }
        assertEquals(a.getString(R.string.deleted_successfully), toast())
        assertEquals(listOf("Resource Delete", "Batch video deleted", "Resource Delete"), actions())
    }

    @Test
    fun afterTheBackStackADeleteIsHandledOnce() {
        open()
        // The screen's view is re-created before the delete. A single logged event shows the
        // confirmation is acted on only once afterwards.
        returnFromBackStack()
        menu(0, R.id.action_delete)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("deleted") { "Resource Delete" in actions() }
        assertEquals(listOf("Resource Delete"), actions())
    }

    @Test
    fun renameUpdatesTheRowInPlace() {
        open()
        menu(1, R.id.action_rename)
        // The rename dialog is a dialog fragment, so it is found by its tag rather than taken as
        // the latest dialog.
        val alert = shownDialog(RenameDialog.TAG)
        alert.findViewById<EditText>(R.id.etRename)!!.setText("Lab rules")
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("renamed") { titles().getOrNull(1) == "Lab rules" }
        assertEquals("Renamed successfully", toast())
    }

    @Test
    fun hidingAVideoTogglesItLogsAndReloads() {
        open()
        menu(1, R.id.action_visibility)
        shownDialog(VisibilityDialog.TAG).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The hidden mark on row 1 appears only after the list reloads with the changed
        // visibility.
        waitUntil("hidden") { row(1)?.findViewById<View>(R.id.tvHidden)?.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.successsfully_made_inactive), toast())
        assertTrue(actions().containsAll(listOf("Batch video inactive")))
    }

    @Test
    fun youtubeKindPlaysInTheYoutubePlayerOthersInTheVideoPlayer() {
        open()
        // Row 4 is a youtube-kind video, so the YouTube player activity is started and its web
        // view loads EMBED_URL plus the video's id.
        row(4).performClick()
        val yt = Robolectric.buildActivity(YTPlayerActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        assertEquals(YTPlayerActivity.EMBED_URL + "Nw5La7Ws9Ph", shadowOf(yt.view<WebView>(R.id.webView)).lastLoadedUrl)
        // Row 1 is another kind, so the intent targets the plain video player and carries the
        // resource's source id.
        row(1).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("101", intent.getStringExtra("PARAM_SOURCE_ID"))
        val player = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup().get()
        assertEquals("https://media.example/b17.mp4", shadowOf(player.view<VideoView>(R.id.videoView)).videoURIString)
    }

    @Test
    fun shareOpensTheDialogAndHandsTheLinkToTheShareSheet() {
        open()
        row(1).findViewById<View>(R.id.ivShare).performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The share sheet is a chooser whose EXTRA_INTENT holds the send intent. That intent's
        // text is the title on one line, and on the next a share link carrying the title and the
        // media address, URL-encoded.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Lab safety\nhttps://share.example/app?title=Lab+safety&key=https%3A%2F%2Fmedia.example%2Fb17.mp4", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(listOf("Share video icon click", "SHARE_VIDEO_ACTION"), actions())
    }

    @Test
    fun guestIsSentToSignIn() {
        // A guest sees the free list of ten rows; tapping row 2 deep-links to the login screen at
        // level 0 with login type 0.
        open(user = "guest", batch = null, n = 10)
        row(2).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("slep://deeplink?screen=UTIL_LOGIN_REGISTRATION&paramOne=level_0", intent.dataString)
        assertEquals(0, intent.getIntExtra("PARAM_LOGIN_TYPE", -1))
    }

    @Test
    fun ownerOnlyActionsFollowAccess() {
        // Three launches in one test, each replacing a. A student gets no add sheet from the fab.
        // A tutor without ownership of B2 gets the faculty access toast on delete. The same batch
        // with resource management permission 1 shows the delete confirmation instead.
        open(user = "student")
        a.view<View>(R.id.fab).performClick()
        assertNull(ShadowDialog.getLatestDialog())
        open(batch = "B2", n = 1)
        menu(0, R.id.action_delete)
        assertEquals(a.getString(R.string.faculty_access_error), toast())
        open(batch = "B2", coowner = 1, n = 1)
        menu(0, R.id.action_delete)
        assertEquals(a.getString(R.string.delete_video), alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
    }
}
