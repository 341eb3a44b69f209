// Stand-in for the types of the YouTube Android Player API (com.google.android.youtube.player) that
// the app names; no registry serves that library. Types only: nothing here plays a video.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun play()
    fun cueVideo(videoId: String)
    fun setPlayerStyle(style: PlayerStyle)

    enum class PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }
}

/**
 * Empty here; the library's is an enum of result codes.
 */
class YouTubeInitializationResult
