/*
 * Shows the questions asked on one video and lets a student add one. VideoCall serves both jobs.
 * With no question it fetches the list and fills the rows. With a question it posts it and, on
 * success, clears the field and starts a fresh list call so the new entry appears. Every call
 * sends the signed-in user, token and video id, and every call shares the dialog field and the
 * alert handling for refusals.
 */
package com.ixvolia.views

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ixvolia.R
import com.ixvolia.model.QnAnswer
import com.ixvolia.utils.Constants
import com.ixvolia.utils.JsonParser
import com.ixvolia.utils.UtilityFunctions
import org.json.JSONException
import org.json.JSONObject

/** The questions asked on a video ("video_id", its id in the server's list), where a student asks one. */
class QuestionAnswerActivity : AppCompatActivity() {

    private var sharedPreferences: SharedPreferences? = null
    private var dialog: Dialog? = null
    private var videoID = ""
    private lateinit var listView: ListView
    private lateinit var questionEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question_answer)

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        videoID = intent.getStringExtra("video_id")!!
        listView = findViewById(R.id.list_view)
        questionEditText = findViewById(R.id.question_edit_text)

        // An unset account type counts as student, so only an account stored as teacher loses the
        // ask controls.
        if (sharedPreferences!!.getInt(Constants.PREFS_ACCOUNT_TYPE, Constants.STUDENT) == Constants.TEACHER) {
            findViewById<View>(R.id.ask_layout).visibility = View.GONE
        }
        findViewById<Button>(R.id.askButton).setOnClickListener {
            val question = questionEditText.text.toString().trim()
            // A question of only whitespace is refused on the field without any request.
            if (question.isEmpty()) {
                questionEditText.error = "Please type your question"
            } else {
                VideoCall("api/video/ask_question", question).execute()
            }
        }
        VideoCall("api/video/get_questions_list", null).execute()
    }

    /** Calls path for this video, with the question to ask if there is one; then shows the list. */
    inner class VideoCall(private val path: String, private val question: String?) : AsyncTask<Void, Void, JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = UtilityFunctions.showProgressDialog(this@QuestionAnswerActivity)
        }

        override fun doInBackground(vararg args: Void): JSONObject? {
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["video_id"] = videoID
            // Only the asking call carries this parameter; the path the caller chose decides what
            // the server does with the call.
            if (question != null) params["question"] = question
            return JsonParser().makeHttpRequest(Constants.BASE_URL + path, "POST", params)
        }

        override fun onPostExecute(json: JSONObject?) {
            dialog?.dismiss()
            if (json == null) return
            try {
                // A refusal is checked first, so a refused question keeps its text in the field
                // for another try.
                if (!json.getBoolean("status")) {
                    val expired = json.getString("data") == "token_expired"
                    UtilityFunctions.showAlertOnActivity(this@QuestionAnswerActivity, json.getString("message"),
                        "OK", "", false, !expired, { if (expired) finish() }, { })
                } else if (question != null) {
                    questionEditText.setText("")
                    // The list is fetched again rather than the question being added locally, so
                    // the rows always match what the server returns.
                    VideoCall("api/video/get_questions_list", null).execute()
                } else {
                    val dataArray = json.getJSONArray("data")
                    val qnAnswerList = (0 until dataArray.length()).map {
                        // Only the question and the answer are copied; the other QnAnswer fields
                        // stay empty strings.
                        QnAnswer().apply {
                            setQn(dataArray.getJSONObject(it).getString("question"))
                            setAns(dataArray.getJSONObject(it).getString("answer"))
                        }
                    }
                    listView.adapter = ArrayAdapter(this@QuestionAnswerActivity, android.R.layout.simple_list_item_1,
                        qnAnswerList.map { if (it.ans.isEmpty()) it.qn else it.qn + "\nAnswer: " + it.ans })
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
