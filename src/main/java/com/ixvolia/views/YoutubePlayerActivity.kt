/*
 * Plays a YouTube video full-window and links it to its question thread. A lifecycle-bound
 * YouTubePlayerView cues the YouTube ID from the intent, while the separate database ID is passed
 * on when the question button opens QuestionAnswerActivity. The stored account type picks the
 * button's label. In landscape the button is hidden and the player stretches and enters full
 * screen; portrait restores a fixed-height player below a top margin. The full-screen listener is
 * attached only in portrait, so there the button follows the player's own full-screen toggles.
 */
package com.ixvolia.views

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.ixvolia.R
import com.ixvolia.utils.Constants
import com.ixvolia.utils.UtilityFunctions

class YoutubePlayerActivity : AppCompatActivity(), YouTubePlayer.OnInitializedListener,
    YouTubePlayerFullScreenListener {

    private var sharedPreferences: SharedPreferences? = null
    private var video_id = ""
    private var videoDBID = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_youtube_player)
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.backArrowImage).setOnClickListener {
            finish()
        }
        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)
        // Both extras are required; a missing one makes the assertion throw.
        video_id = intent.getStringExtra("video_id")!!
        videoDBID = intent.getStringExtra("video_db_id")!!


        // Registering the view as a lifecycle observer lets it react to the activity's lifecycle
        // events without manual forwarding.
        lifecycle.addObserver(findViewById<YouTubePlayerView>(R.id.youtube_player_view).also {
            it.addYouTubePlayerListener(object: AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer) {
                    // Cueing loads the video at 0 seconds without starting it, so playback waits
                    // for the user.
                    youTubePlayer.cueVideo(video_id,0f)
                }


                override fun onStateChange(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, state: PlayerConstants.PlayerState) {
                    super.onStateChange(youTubePlayer, state)


                }

                override fun onPlaybackQualityChange(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, playbackQuality: PlayerConstants.PlaybackQuality) {
                    super.onPlaybackQualityChange(youTubePlayer, playbackQuality)

                    Log.e("quality_change", playbackQuality.toString())
                }

                override fun onPlaybackRateChange(youTubePlayer: com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer, playbackRate: PlayerConstants.PlaybackRate) {
                    super.onPlaybackRateChange(youTubePlayer, playbackRate)
                    Log.e("rate_change", playbackRate.toString())

                }
            })
        })



        // An account type that was never stored counts as a student.
        if (sharedPreferences!!.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.STUDENT) == Constants.TEACHER) {
            findViewById<Button>(R.id.viewQuestionButton).text = "View Questions"
        }else{
            findViewById<Button>(R.id.viewQuestionButton).text = "Ask your question."
        }
        findViewById<Button>(R.id.viewQuestionButton).setOnClickListener {
            // The key is "video_id", but the value is the database ID, not the YouTube ID cued
            // above.
            startActivity(Intent(this, QuestionAnswerActivity::class.java)
                .putExtra("video_id", videoDBID))
        }
        // The starting orientation decides whether the full-screen listener is attached;
        // onConfigurationChanged keeps this in step afterwards.
        val mCurrentOrientation = resources.configuration.orientation

        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).removeFullScreenListener(this)

        }else{
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(this)

        }
    }


    /**
     * Runs only when the activity handles configuration changes itself. Otherwise the activity is
     * recreated, and onCreate applies the orientation instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {


            findViewById<Button>(R.id.viewQuestionButton).visibility = View.GONE

            try {
                // Layout errors are caught and printed, so the switch still goes on to the
                // full-screen call.
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                layoutParams.topMargin = 0
                findViewById<YouTubePlayerView>(R.id.youtube_player_view).layoutParams = layoutParams
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<YouTubePlayerView>(R.id.youtube_player_view).enterFullScreen()

            // Removed after entering full screen, so later full-screen callbacks no longer change
            // the button while in landscape.
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).removeFullScreenListener(this)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {


            findViewById<Button>(R.id.viewQuestionButton).visibility = View.VISIBLE


            try {
                // In portrait the player gets a 250 dp height under a 60 dp top margin, both
                // converted to pixels for the layout params.
                val layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    UtilityFunctions.dpToPx(250, this)
                )
                layoutParams.topMargin = UtilityFunctions.dpToPx(60, this)
                findViewById<YouTubePlayerView>(R.id.youtube_player_view).layoutParams = layoutParams
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Re-attached so the button again hides and shows with the player's full-screen
            // toggles.
            findViewById<YouTubePlayerView>(R.id.youtube_player_view).addFullScreenListener(this)
        }
    }


    /**
     * A null player leads to no action. A restored player resumes at once only for non-teacher
     * accounts; a fresh one cues the video without playing it and uses the minimal control style.
     */
    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        if (player == null) return

        if (wasRestored) {
            if (sharedPreferences!!.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.STUDENT) != Constants.TEACHER){
                player.play()
            }
        } else {
            player.cueVideo(video_id)
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL)
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        Log.d("Youtube Player", "Failed to initialize")
    }

    override fun onYouTubePlayerEnterFullScreen() {
        findViewById<Button>(R.id.viewQuestionButton).visibility = View.GONE
    }

    override fun onYouTubePlayerExitFullScreen() {
        findViewById<Button>(R.id.viewQuestionButton).visibility = View.VISIBLE

    }
}
