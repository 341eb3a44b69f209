package com.ixvolia.media

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView

/** The surface that AndroidPlayer draws its video on. */
class PlayerSurface(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs)
