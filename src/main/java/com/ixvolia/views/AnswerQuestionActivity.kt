/*
 * Lets the user submit a text answer for one question and hands the updated question back to the
 * caller. onCreate shows the question and its current answer for editing. A non-empty submit
 * starts AnswerQuestion: its background step posts the signed-in user, token, question id and
 * answer, and its result step either returns the changed QnAnswer and finishes, or shows the
 * server's message. The dialog field holds the spinner from before the request until the reply, or
 * its absence, arrives.
 */
package com.ixvolia.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixvolia.R
import com.ixvolia.model.QnAnswer
import com.ixvolia.utils.Constants
import com.ixvolia.utils.JsonParser
import com.ixvolia.utils.UtilityFunctions
import org.json.JSONException
import org.json.JSONObject

/** Takes a text answer to the QnAnswer in "qnAnswer" and returns it, answered, as "qnAnswer_result". */
class AnswerQuestionActivity : AppCompatActivity() {

    private var sharedPreferences: SharedPreferences? = null
    private var dialog: Dialog? = null
    private lateinit var qnAnswer: QnAnswer
    private lateinit var answerEditText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_answer_question)

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        // The extra must be present and hold a QnAnswer, or the cast fails and the screen cannot
        // open.
        qnAnswer = intent.getSerializableExtra("qnAnswer") as QnAnswer
        findViewById<TextView>(R.id.qn_text).text = qnAnswer.qn
        answerEditText = findViewById(R.id.answer_edit_text)
        // Starting from the stored answer lets an answered question be edited rather than retyped.
        answerEditText.setText(qnAnswer.ans)

        findViewById<Button>(R.id.submitButton).setOnClickListener {
            // Trimming makes a field of only spaces count as empty, so no request is sent for it.
            val answer = answerEditText.text.toString().trim()
            if (answer.isEmpty()) {
                answerEditText.error = "Please type your answer"
            } else {
                AnswerQuestion(answer).execute()
            }
        }
    }

    inner class AnswerQuestion(private val answer: String) : AsyncTask<Void, Void, JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = UtilityFunctions.showProgressDialog(this@AnswerQuestionActivity)
        }

        override fun doInBackground(vararg args: Void): JSONObject? {
            val params = HashMap<String, String>()
            // A missing preference is sent as an empty string.
            params["user_id"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["question_id"] = qnAnswer.id
            params["answer"] = answer
            return JsonParser().makeHttpRequest(Constants.BASE_URL + "api/teacher/answer_question", "POST", params)
        }

        override fun onPostExecute(json: JSONObject?) {
            dialog?.dismiss()
            // A failed or unreadable request gives null, which leaves the screen open with no
            // message.
            if (json == null) return
            try {
                if (json.getBoolean("status")) {
                    // The same object is changed in place and returned, so its id stays the one
                    // the caller sent. The type and URL are reset because the answer is now text.
                    qnAnswer.setAns(answer)
                    qnAnswer.setAns_type("text")
                    qnAnswer.setAns_url("")
                    setResult(Activity.RESULT_OK, Intent().putExtra("qnAnswer_result", qnAnswer))
                    finish()
                } else {
                    // As in the list: "token_expired" closes this screen when its alert is confirmed.
                    val expired = json.getString("data") == "token_expired"
                    UtilityFunctions.showAlertOnActivity(this@AnswerQuestionActivity, json.getString("message"),
                        "OK", "", false, !expired, { if (expired) finish() }, { })
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
