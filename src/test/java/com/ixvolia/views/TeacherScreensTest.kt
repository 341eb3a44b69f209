/*
 * Checks the teacher's screens against the seeded server: the options screen, the question list
 * with its rows, refusals and the offline state, audio playback of question clips, answering a
 * question, and the study material list. Rows are laid out by hand through rows, because a
 * recycler creates its row views only when it is measured and laid out; texts then reads each
 * row's visible text in order.
 */
package com.ixvolia.views

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.ixvolia.R
import com.ixvolia.model.QnAnswer
import com.ixvolia.utils.Constants
import com.ohoussein.playpause.PlayPauseView
import java.io.File
import java.time.Duration
import java.util.TimerTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class TeacherScreensTest : AppTest() {

    /**
     * Opens the question list for class 1 and subject 1 unless told otherwise, and returns it once
     * its first reply has arrived.
     */
    private fun list(classID: String = "1", subjectID: String = "1") =
        launch<ListQuestionAnswersActivity>("class_id" to classID, "subject_id" to subjectID).get()

    /** The list's rows, all laid out. */
    private fun rows(activity: Activity): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The fixed 1000 by 20000 size is tall enough that every row is bound at once, not only
        // those that would fit on a screen.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1000, 20000)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    @Test
    fun teacherOptionsOpenTheListsWithBothIdsAndBackCloses() {
        val activity = launch<TeacherOptionsActivity>("class_id" to "1", "subject_id" to "2").get()
        activity.findViewById<View>(R.id.studyMaterialButton).performClick()
        // Both ids must travel unchanged; using 1 and 2 makes a swapped pair fail the check.
        nextStarted().let {
            assertEquals(ListStudyMaterialsActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("1", "2"), listOf(it.getStringExtra("class_id"), it.getStringExtra("subject_id")))
        }
        activity.findViewById<View>(R.id.qAndAButton).performClick()
        nextStarted().let {
            assertEquals(ListQuestionAnswersActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("1", "2"), listOf(it.getStringExtra("class_id"), it.getStringExtra("subject_id")))
        }
        activity.findViewById<View>(R.id.action_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun listShowsEachQuestionWithItsAnswerOrReplyButton() {
        val rows = rows(list())
        assertEquals(4, rows.size)
        assertEquals(listOf("1", "From: Arjun Das", "What does chlorophyll do?",
            "It absorbs the light that the plant uses.", "Change Answer"), texts(rows[0]))
        // The second question has no text, yet its question layout stays visible; the audio tests
        // play this row's clip.
        assertEquals(listOf("2", "From: Lina Paul", "Submit Answer"), texts(rows[1]))
        assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.question_layout).visibility)
        assertEquals(listOf("4", "From: Lina Paul", "Why are leaves green?", "Submit Answer"), texts(rows[3]))
    }

    @Test
    fun listShowsNoDataOfflineAndRefusals() {
        // Subject 2 has no questions, so the recycler is empty and the no data text shows.
        val empty = list(subjectID = "2")
        assertEquals(0, rows(empty).size)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.no_data_text_view).visibility)

        // An unknown class is a refusal other than an expired token, so confirming its alert
        // leaves the screen open.
        val unknown = list(classID = "9")
        assertEquals("No such class or subject.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(unknown.isFinishing)

        // The server refuses this token as expired; account type 2 is TEACHER.
        signIn("1", "stale-token", 2)
        val expired = list()
        assertEquals("Your session has expired, please sign in again.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The alert's button callback runs through the main looper, so the looper is drained
        // before checking that the screen finishes.
        idle()
        assertTrue(expired.isFinishing)

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, ConnectionDetector reports false and the screen shows the
        // offline text.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = list()
        assertTrue(texts(offline.window.decorView).contains("Unable to connect to internet, please review your network settings"))
    }

    @Test
    fun audioPlaysOneClipAtATimeWithTheSeekBarAndResetsAtTheEnd() {
        // Every clip reports a length of 2000 ms and no preparation delay; the playback times
        // below are measured against these values.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val controller = launch<ListQuestionAnswersActivity>("class_id" to "1", "subject_id" to "1")
        val activity = controller.get()
        val rows = rows(activity)
        val play = rows[1].findViewById<PlayPauseView>(R.id.play_pause_view)
        play.performClick()
        idle()
        val first = activity.mediaPlayer!!
        assertEquals(DataSource.toDataSource(Constants.BASE_URL + "public/audio/q2.wav"), shadowOf(first).dataSource)
        assertTrue(first.isPlaying)
        assertFalse(play.isPlay)
        // Advancing the looper clock moves the player to 1000 ms. The real sleep lets the
        // activity's timer fire, and idle then runs the resulting seek bar update on the main
        // thread.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        Thread.sleep(1200)
        idle()
        assertEquals(1000, rows[1].findViewById<SeekBar>(R.id.audio_seek_bar).progress)

        val other = rows[2].findViewById<PlayPauseView>(R.id.play_pause_view)
        // Starting another row must release the first player, so only one clip plays at a time.
        other.performClick()
        idle()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertTrue(activity.mediaPlayer!!.isPlaying)
        // 2500 ms passes the 2000 ms length, so the clip completes, its control returns to play
        // and its seek bar returns to 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        assertTrue(other.isPlay)
        assertEquals(0, rows[2].findViewById<SeekBar>(R.id.audio_seek_bar).progress)

        // Leaving the screen while a clip plays stops it and its timer.
        other.performClick()
        idle()
        val last = activity.mediaPlayer!!
        val timer = activity.timer!!
        // A cancelled Timer throws IllegalStateException on schedule, which shows the timer was
        // cancelled along with the release of the player.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).state)
        assertThrows(IllegalStateException::class.java) { timer.schedule(object : TimerTask() { override fun run() {} }, 0) }
    }

    @Test
    fun audioPlaysTheLocalCopyWhenThereIsOne() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        val activity = list()
        // The copy sits under the app's external files directory at audio/q2.wav, the clip the
        // second row would otherwise fetch from the server.
        val copy = File(activity.getExternalFilesDir(Environment.getDataDirectory().absolutePath), "audio/q2.wav")
        copy.parentFile!!.mkdirs()
        copy.writeText("RIFF")
        rows(activity)[1].findViewById<View>(R.id.play_pause_view).performClick()
        assertEquals(DataSource.toDataSource(copy.absolutePath), shadowOf(activity.mediaPlayer!!).dataSource)
    }

    @Test
    fun answeringAQuestionReturnsItToItsRowAndStoresIt() {
        val activity = list()
        // The fourth row is the unanswered question with id 4; its reply button starts the answer
        // screen for a result.
        rows(activity)[3].findViewById<Button>(R.id.replyButton).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        // The answer screen is launched from the very intent the list started, so it receives the
        // list's QnAnswer.
        val answering = launch<AnswerQuestionActivity>(started.intent).get()
        answering.findViewById<EditText>(R.id.answer_edit_text).setText("Chlorophyll reflects green light.")
        answering.findViewById<View>(R.id.submitButton).performClick()
        idle()
        assertTrue(answering.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(answering).resultCode)
        val result = shadowOf(answering).resultIntent
        assertEquals("4", (result.getSerializableExtra("qnAnswer_result") as QnAnswer).id)

        // Handing the result back to the list must update that row in place, with the new answer
        // and the change label.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result)
        assertEquals(listOf("4", "From: Lina Paul", "Why are leaves green?", "Chlorophyll reflects green light.",
            "Change Answer"), texts(rows(activity)[3]))
        // A freshly loaded list shows the same row, so the answer was stored on the server and not
        // only on screen.
        assertEquals(texts(rows(activity)[3]), texts(rows(list())[3]))
    }

    @Test
    fun anEmptyAnswerIsRefusedOnTheScreen() {
        val intent = android.content.Intent(context, AnswerQuestionActivity::class.java)
            .putExtra("qnAnswer", QnAnswer().apply { setId("4") })
        val answering = launch<AnswerQuestionActivity>(intent).get()
        answering.findViewById<View>(R.id.submitButton).performClick()
        idle()
        assertNotNull(answering.findViewById<EditText>(R.id.answer_edit_text).error)
        assertFalse(answering.isFinishing)
    }

    @Test
    fun studyMaterialsOpenTheirPlayers() {
        val activity = launch<ListStudyMaterialsActivity>("class_id" to "1", "subject_id" to "1").get()
        val listView = activity.findViewById<ListView>(R.id.list_view)
        // The first seeded material is a YouTube entry and the second is a file, so the two taps
        // reach different players.
        assertEquals(listOf("Photosynthesis", "The cell"), (0 until listView.count).map { listView.getItemAtPosition(it) })
        shadowOf(listView).performItemClick(0)
        nextStarted().let {
            assertEquals(YoutubePlayerActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("H_xh3ZY_kNQ", "1"), listOf(it.getStringExtra("video_id"), it.getStringExtra("video_db_id")))
        }
        shadowOf(listView).performItemClick(1)
        nextStarted().let {
            assertEquals(VideoPlayActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("cell.mp4", "The cell"), listOf(it.getStringExtra("file_name"), it.getStringExtra("file_title")))
        }
    }
}
