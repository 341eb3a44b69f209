/*
 * Checks the video screens against the seeded server. It covers the file player's URL, saved
 * position, stop and repeat modes, and the ExoPlayer screen's URL. It covers the YouTube screen's
 * question button, full screen and orientation handling, and its player setup by account type. It
 * also covers asking and listing questions on a video, and the web view's embedded frame and back
 * key. Tests sign in as the student wherever behaviour differs from the default teacher.
 */
package com.ixvolia.views

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.VideoView
import com.google.android.youtube.player.YouTubePlayer
import com.ixvolia.R
import com.ixvolia.utils.Constants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

class VideoScreensTest : AppTest() {

    private fun videoPlay() = launch<VideoPlayActivity>("file_name" to "a.mp4", "file_title" to "A")

    @Test
    fun videoPlaysItsFileFromTheSavedPositionAndStops() {
        val controller = videoPlay()
        controller.get().findViewById<VideoView>(R.id.videoView).seekTo(4000)
        // Recreating after a seek to 4000 ms checks that the position survives the restart.
        val activity = controller.recreate().get()
        val video = activity.findViewById<VideoView>(R.id.videoView)
        activity.findViewById<View>(R.id.btnplay).performClick()
        // The URL is BASE_URL plus public/videos/ and the file name, here a.mp4.
        assertEquals(Constants.BASE_URL + "public/videos/a.mp4", shadowOf(video).videoURIString)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
        assertEquals(4000, video.currentPosition)
        activity.findViewById<View>(R.id.btnstop).performClick()
        assertEquals(ShadowVideoView.STOP, shadowOf(video).currentVideoState)
        activity.findViewById<View>(R.id.backArrowImage).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun videoStartsAgainAtItsEndOnlyWhenContinuous() {
        val activity = videoPlay().get()
        val video = activity.findViewById<VideoView>(R.id.videoView)
        activity.findViewById<View>(R.id.btnonce).performClick()
        // Completion is triggered by hand. In once mode nothing restarts the video, so its state
        // stays -1 rather than START, while in continuous mode the same completion starts it
        // again.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(-1, shadowOf(video).currentVideoState)
        activity.findViewById<View>(R.id.btnconti).performClick()
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(ShadowVideoView.START, shadowOf(video).currentVideoState)
    }

    @Test
    fun exoPlayerBuildsTheVideoUrl() {
        val activity = launch<ExoPlayerActivity>("file_name" to "a.mp4", "file_title" to "A").get()
        // videoURL is private, so the test reads it through reflection; it follows the same
        // pattern as the file player's URL.
        val url = ExoPlayerActivity::class.java.getDeclaredField("videoURL").apply { isAccessible = true }
        assertEquals(Constants.BASE_URL + "public/videos/a.mp4", url.get(activity))
    }

    @Test
    fun youtubePlayerOpensTheQuestionsAndFollowsOrientationAndFullScreen() {
        val activity = launch<YoutubePlayerActivity>("video_id" to "H_xh3ZY_kNQ", "video_db_id" to "1").get()
        val button = activity.findViewById<Button>(R.id.viewQuestionButton)
        val player = activity.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
        assertEquals("View Questions", button.text)
        button.performClick()
        nextStarted().let {
            assertEquals(QuestionAnswerActivity::class.java.name, it.component!!.className)
            // The questions screen gets the database id, not the YouTube id, because its list is
            // keyed by that id.
            assertEquals("1", it.getStringExtra("video_id"))
        }
        // The question button hides in full screen and returns when full screen is left.
        player.enterFullScreen()
        assertEquals(View.GONE, button.visibility)
        player.exitFullScreen()
        assertEquals(View.VISIBLE, button.visibility)

        val config = Configuration(activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        activity.onConfigurationChanged(config)
        assertEquals(View.GONE, button.visibility)
        assertEquals(View.VISIBLE, player.visibility)
        // -1 is MATCH_PARENT, so in landscape the player fills its parent while the button hides.
        assertEquals(-1, player.layoutParams.height)
        config.orientation = Configuration.ORIENTATION_PORTRAIT
        activity.onConfigurationChanged(config)
        assertEquals(View.VISIBLE, button.visibility)
        // The portrait height is checked as 250 dp: at density 2, a height of 500 px divides back
        // to 250.
        assertEquals(250, player.layoutParams.height / activity.resources.displayMetrics.density.toInt())
    }

    @Test
    fun youtubePlayerApiPlaysARestoredPlayerForAStudentAndCuesANewOne() {
        val calls = ArrayList<String>()
        // A fake player records each call, so the order of the setup steps can be compared.
        val player = object : YouTubePlayer {
            override fun play() { calls.add("play") }
            override fun cueVideo(videoId: String) { calls.add("cue $videoId") }
            override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) { calls.add("style $style") }
        }
        val teacher = launch<YoutubePlayerActivity>("video_id" to "H_xh3ZY_kNQ", "video_db_id" to "1").get()
        teacher.onInitializationSuccess(null, player, true)
        // For a teacher, a restored player receives no calls.
        assertEquals(emptyList<String>(), calls)
        signIn("2", "arjun-token", Constants.STUDENT)
        val student = launch<YoutubePlayerActivity>("video_id" to "H_xh3ZY_kNQ", "video_db_id" to "1").get()
        assertEquals("Ask your question.", student.findViewById<Button>(R.id.viewQuestionButton).text)
        student.onInitializationSuccess(null, player, true)
        // A restored player only resumes playing; a new one cues the video and then sets the
        // minimal style, in that order.
        student.onInitializationSuccess(null, player, false)
        assertEquals(listOf("play", "cue H_xh3ZY_kNQ", "style MINIMAL"), calls)
    }

    @Test
    fun aStudentAsksOnAVideoAndTheTeacherSeesIt() {
        signIn("2", "arjun-token", Constants.STUDENT)
        val activity = launch<QuestionAnswerActivity>("video_id" to "1").get()
        val listView = activity.findViewById<ListView>(R.id.list_view)
        assertEquals(listOf("Why are leaves green?"), (0 until listView.count).map { listView.getItemAtPosition(it) })
        activity.findViewById<EditText>(R.id.question_edit_text).setText("Do roots need light?")
        activity.findViewById<View>(R.id.askButton).performClick()
        idle()
        // After idle delivers the ask and the list fetched after it, the new question is the
        // second row.
        assertEquals("Do roots need light?", activity.findViewById<ListView>(R.id.list_view).getItemAtPosition(1))

        signIn("1", "teacher-token", Constants.TEACHER)
        val teacherList = launch<ListQuestionAnswersActivity>("class_id" to "1", "subject_id" to "1").get()
        // The teacher's list for class 1 and subject 1 now holds five questions with the new one
        // last, so the server stored it there.
        assertEquals(5, teacherList.qnAnswerList.size)
        assertEquals("Do roots need light?", teacherList.qnAnswerList[4].qn)
    }

    @Test
    fun onlyAStudentAsksAndNotAnEmptyQuestion() {
        val teacher = launch<QuestionAnswerActivity>("video_id" to "1").get()
        assertEquals(View.GONE, teacher.findViewById<View>(R.id.ask_layout).visibility)
        signIn("2", "arjun-token", Constants.STUDENT)
        val student = launch<QuestionAnswerActivity>("video_id" to "1").get()
        student.findViewById<View>(R.id.askButton).performClick()
        idle()
        assertNotNull(student.findViewById<EditText>(R.id.question_edit_text).error)
        // An empty question sets the field error and sends nothing, so the list keeps its one
        // entry.
        assertEquals(1, student.findViewById<ListView>(R.id.list_view).count)
    }

    @Test
    fun webviewLoadsTheEmbeddedFrameAndBackWalksItsHistory() {
        val activity = launch<YoutubeWebviewActivity>().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(webView.settings.javaScriptEnabled)
        // JavaScript must be on, and the loaded HTML must hold the embed address for this video
        // id.
        assertTrue(shadowOf(webView).lastLoadData.data.contains("https://www.youtube.com/embed/H_xh3ZY_kNQ"))
        shadowOf(webView).setCanGoBack(true)
        // With history, back is consumed and goes back once; without history, no further goBack
        // happens.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        shadowOf(webView).setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(webView.settings.builtInZoomControls)
    }
}
