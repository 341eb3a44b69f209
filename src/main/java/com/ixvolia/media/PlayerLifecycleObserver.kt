package com.ixvolia.media

import androidx.lifecycle.LifecycleObserver
import unnamed.AndroidPlayer

/** Observes the lifecycle of the screen that holds its player. */
class PlayerLifecycleObserver(private val player: AndroidPlayer) : LifecycleObserver
