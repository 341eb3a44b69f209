/*
 * Shared setup and helpers for the Robolectric screen tests. startServer runs before each test. It
 * replaces the task executor, binds the server to the port of BASE_URL, and writes the sign-in
 * preferences that every screen reads when it sends a request. stopServer frees the port
 * afterwards. Tests call signIn again to switch account, then launch screens, drain the main
 * looper with idle, and read started intents and visible texts.
 */
package com.ixvolia.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixvolia.utils.Constants
import com.sun.net.httpserver.HttpServer
import java.net.URL
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask
import server.ApiServer

/** Runs each test against a freshly seeded API stand-in, signed in as the seeded teacher. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private lateinit var server: HttpServer
    /**
     * context and idle are public because the public inline launch functions call them, and such
     * functions may only reach public members.
     */
    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // AsyncTasks work at once; their results arrive with idle().
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        server = ApiServer.start(URL(Constants.BASE_URL).port)
        signIn("1", "teacher-token", Constants.TEACHER)
    }

    @After
    fun stopServer() = server.stop(0)

    fun signIn(userId: String, token: String, accountType: Int) {
        // commit writes synchronously, so the values are in place before the next launched screen
        // reads them.
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(Constants.PREFS_STUDENT_USER_ID, userId).putString(Constants.PREFS_STUDENT_TOKEN, token)
            .putInt(Constants.PREFS_ACCOUNT_TYPE, accountType).commit()
    }

    inline fun <reified T : Activity> launch(vararg extras: Pair<String, String>): ActivityController<T> =
        launch(Intent(context, T::class.java).apply { extras.forEach { putExtra(it.first, it.second) } })

    inline fun <reified T : Activity> launch(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(T::class.java, intent).setup().also { idle() }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The texts of the visible TextViews (buttons too) under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
