package unnamed

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import com.ixvolia.media.PlayerLifecycleObserver
import com.ixvolia.media.PlayerSurface

/**
 * video view player
 */
public class AndroidPlayer(
    private var context: Context,
    private val playerView: PlayerSurface,
    private var adView: ViewGroup? = null
) {


    private var currUriList: Array<Uri?>? = null

    /**
     * Gets this player before the properties declared below it are initialised, since initialisers
     * run in declaration order.
     */
    private val lifecycleObserver = PlayerLifecycleObserver(this)


    /**
     * Current uri is used to store the uri of the current playing video
     */
    private var currUri: Uri? = null

    /**
     * Store the current index of the video
     */
    private var currentWindowIndex = 0

    /**
     * Store the current playback position of the video
     */
    private var playbackPosition = 0L

    /**
     * used to hold the state of the player
     */
    private var playWhenReady = true

    /**
     * Setters are private and nothing here assigns them, so each value keeps its initial value.
     * The minimum buffer (25000) stays below the maximum (30000), and the start, resume and
     * after-rebuffer thresholds are all 10000.
     */
    object VideoPlayerConfig {
        //Minimum Video you want to buffer while Playing
        var MIN_BUFFER_DURATION = 25000
            private set

        //Max Video you want to buffer during PlayBack
        var MAX_BUFFER_DURATION = 30000
            private set

        //Min Video you want to buffer before start Playing it
        var MIN_PLAYBACK_START_BUFFER = 10000
            private set

        //Min video You want to buffer when user resumes video
        var MIN_PLAYBACK_RESUME_BUFFER = 10000
            private set

        var bufferForPlaybackAfterRebufferMs = 10000
            private set

        var VIDEO_URL = "http://www.sample-videos.com/video/mp4/720/big_buck_bunny_720p_30mb.mp4"
            private set
    }

}
