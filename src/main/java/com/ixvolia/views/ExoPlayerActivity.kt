/*
 * Inflates the player layout, reads the file name and title the launching intent must supply, and
 * joins the name onto a fixed videos path under Constants.BASE_URL.
 */
package com.ixvolia.views

import android.os.Bundle
import android.util.Log
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.ixvolia.R
import com.ixvolia.utils.Constants

class ExoPlayerActivity : AppCompatActivity() {
    private val songUrl =
        "http://www.mfiles.co.uk/mp3-downloads/edvard-grieg-peer-gynt1-morning-mood-piano.mp3"
    private var startButton: Button? = null
    private var stopButton: Button? = null
    private var fileName = ""
    private var fileTitle = ""
    private var videoURL = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exo_player)
        // The !! throws if either extra is missing.
        fileName = intent.getStringExtra("file_name")!!
        fileTitle = intent.getStringExtra("file_title")!!
        // No separator is added, so "a.mp4" gives BASE_URL + "public/videos/a.mp4".
        videoURL = Constants.BASE_URL + "public/videos/" + fileName
        Log.d("video_", fileName)

    }
}
