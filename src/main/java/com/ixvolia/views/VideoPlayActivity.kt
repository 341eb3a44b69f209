/*
 * Plays one server-hosted video in a VideoView with a MediaController. onCreate builds the stream
 * URI once, from the base URL and the file name in the intent. The Play button sets that URI,
 * seeks to the saved position and starts playback, while Stop ends it. The Once and Continuously
 * buttons only flip a flag, which the completion listener reads to decide whether to restart. The
 * playback position survives recreation through the saved-instance bundle.
 */
package com.ixvolia.views

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.ixvolia.R
import com.ixvolia.utils.Constants

class VideoPlayActivity : AppCompatActivity() {
    private lateinit var vv: VideoView
    private var isFullscreen = false
    private var cachedHeight = 0
    private val SEEK_POSITION_KEY = "SEEK_POSITION_KEY"
    var mVideoLayout: View? = null
    /**
     * Start offset in milliseconds for Play. It is set only from restored state, so it stays 0
     * unless the activity was recreated.
     */
    private var mSeekPosition = 0
    private var mediacontroller: MediaController? = null
    private var uri: Uri? = null
    private lateinit var btnplay: Button
    private lateinit var btnstop: Button
    private var videoURL = ""
    private var fileName = ""
    private var fileTitle = ""

    private var isContinuously = false
    private lateinit var btnonce: Button
    private lateinit var btncontinuously: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)

        findViewById<ImageView>(R.id.backArrowImage).setOnClickListener {
            finish()
        }

        // Both extras are required, or the non-null assertion throws.
        fileName = intent.getStringExtra("file_name")!!
        fileTitle = intent.getStringExtra("file_title")!!

        // No separator is added, so BASE_URL must end with a slash. For example, the file name
        // "lesson.mp4" yields BASE_URL followed by "public/videos/lesson.mp4".
        videoURL = Constants.BASE_URL + "public/videos/" + fileName

        Log.d("video_",fileName)

        mVideoLayout = findViewById(R.id.video_layout)
        btnonce = findViewById(R.id.btnonce)
        btncontinuously = findViewById(R.id.btnconti)
        btnstop = findViewById(R.id.btnstop)
        btnplay = findViewById(R.id.btnplay)

        vv = findViewById(R.id.videoView)
        mediacontroller = MediaController(this)
        uri = Uri.parse(videoURL)
        vv.setMediaController(mediacontroller)
        // At the end the video starts again only when "Continuously" was chosen.
        vv.setOnCompletionListener { if (isContinuously) vv.start() }

        // The URI is set on each Play, as Stop releases the player.
        btnplay.setOnClickListener {
            vv.setVideoURI(uri)
            vv.seekTo(mSeekPosition)
            vv.start()
        }
        btnstop.setOnClickListener { vv.stopPlayback() }
        btnonce.setOnClickListener { isContinuously = false }
        btncontinuously.setOnClickListener { isContinuously = true }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the current position so onRestoreInstanceState can hand it to the next Play
        // press.
        outState.putInt(SEEK_POSITION_KEY, vv.currentPosition)
    }


    override fun onRestoreInstanceState(outState: Bundle) {
        super.onRestoreInstanceState(outState)
        // getInt returns 0 when the key is absent, so playback then starts from the beginning.
        mSeekPosition = outState.getInt(SEEK_POSITION_KEY)
        Log.d("video_","onRestoreInstanceState Position=$mSeekPosition")
    }

    //** Shows or hides the action bar*//
    private fun switchTitleBar(show: Boolean) {
        // Does nothing when the activity has no support action bar.
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            if (show) {
                supportActionBar.show()
            } else {
                supportActionBar.hide()
            }
        }
    }

}
