/*
 * Loads the study materials for the class and subject ids it is started with and lists their
 * titles. The background task posts the user, token and both ids. On success the reply's data
 * array is kept in materials and its titles become the rows in the same order, so a tapped row's
 * position indexes that array. A refusal shows the server's message, and an expired token closes
 * the screen once the alert is confirmed.
 */
package com.ixvolia.views

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.ixvolia.R
import com.ixvolia.utils.Constants
import com.ixvolia.utils.JsonParser
import com.ixvolia.utils.UtilityFunctions
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Lists a class and subject's study materials by title; a tap opens the material's player. */
class ListStudyMaterialsActivity : AppCompatActivity() {

    private var sharedPreferences: SharedPreferences? = null
    private var dialog: Dialog? = null
    private var classID = ""
    private var subjectID = ""
    /**
     * Stays empty until a load succeeds, so the list has no rows to tap before then.
     */
    private var materials = JSONArray()
    private lateinit var listView: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_study_materials)

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        // Both ids must be passed; a missing extra throws here.
        classID = intent.getStringExtra("class_id")!!
        subjectID = intent.getStringExtra("subject_id")!!

        listView = findViewById(R.id.list_view)
        listView.setOnItemClickListener { _, _, position, _ ->
            val material = materials.getJSONObject(position)
            // Only the type youtube opens YoutubePlayerActivity, with the external video id and
            // the material's own id. Any other type opens VideoPlayActivity with its file name and
            // title.
            if (material.getString("type") == "youtube") {
                startActivity(Intent(this, YoutubePlayerActivity::class.java)
                    .putExtra("video_id", material.getString("video_id"))
                    .putExtra("video_db_id", material.getString("id")))
            } else {
                startActivity(Intent(this, VideoPlayActivity::class.java)
                    .putExtra("file_name", material.getString("file_name"))
                    .putExtra("file_title", material.getString("title")))
            }
        }
        GetStudyMaterialsList().execute()
    }

    inner class GetStudyMaterialsList : AsyncTask<Void, Void, JSONObject?>() {

        override fun onPreExecute() {
            super.onPreExecute()
            dialog = UtilityFunctions.showProgressDialog(this@ListStudyMaterialsActivity)
        }

        override fun doInBackground(vararg args: Void): JSONObject? {
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["token"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            params["class_id"] = classID
            params["subject_id"] = subjectID
            return JsonParser().makeHttpRequest(Constants.BASE_URL + "api/teacher/get_study_materials_list", "POST", params)
        }

        override fun onPostExecute(json: JSONObject?) {
            dialog?.dismiss()
            // A failed or unreadable request leaves the list as it was and shows no message.
            if (json == null) return
            try {
                if (json.getBoolean("status")) {
                    materials = json.getJSONArray("data")
                    // For example, a data array of two materials titled A then B gives rows A and
                    // B at positions 0 and 1, matching materials.
                    listView.adapter = ArrayAdapter(this@ListStudyMaterialsActivity, android.R.layout.simple_list_item_1,
                        (0 until materials.length()).map { materials.getJSONObject(it).getString("title") })
                } else {
                    val expired = json.getString("data") == "token_expired"
                    // The OK callback finishes the screen only for an expired token. For any other
                    // refusal the alert can also be cancelled, and the screen stays.
                    UtilityFunctions.showAlertOnActivity(this@ListStudyMaterialsActivity, json.getString("message"),
                        "OK", "", false, !expired, { if (expired) finish() }, { })
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }
}
