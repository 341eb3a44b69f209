/*
 * Shows the questions and answers for one class and subject, fetched from a server, and lets the
 * user play audio items and open an answer screen for each row. onCreate reads the class and
 * subject ids from the intent and sets up the RecyclerView with QnListAdapter. When a connection
 * is found, it runs GetTeacherQnsAndAnsList, whose onPostExecute fills qnAnswerList and refreshes
 * the adapter. All rows share one MediaPlayer and one Timer, and playingposition and playingView
 * record which control owns them, so starting any clip stops the previous one. The reply button
 * stores its row in selPosition before starting AnswerQuestionActivity, and onActivityResult
 * writes the returned item back into that slot; onDestroy cancels the timer and releases the
 * player.
 */
package com.ixvolia.views

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.ohoussein.playpause.PlayPauseView
import com.ixvolia.R
import com.ixvolia.model.QnAnswer
import com.ixvolia.utils.ConnectionDetector
import com.ixvolia.utils.Constants
import com.ixvolia.utils.JsonParser
import com.ixvolia.utils.UtilityFunctions
import java.io.File
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListQuestionAnswersActivity : AppCompatActivity() {

    private var sharedPreferences: SharedPreferences? = null
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView: RecyclerView
    /**
     * Row index of the last tapped reply button; onActivityResult uses it to pick the list entry
     * to replace, so it must be set before the answer screen starts.
     */
    var selPosition:Int = 0

    /**
     * One player shared by every row; each new clip releases the previous instance before creating
     * its own, so at most one clip plays at a time.
     */
    var mediaPlayer:MediaPlayer? = null
    var timer: Timer? = null
    /**
     * Tag of the clip that owns mediaPlayer, "question" or "answer" followed by the row index,
     * e.g. "answer2" for the answer in the third row; a click pauses only when its own tag
     * matches.
     */
    var playingposition:String? = null
    /**
     * Play/pause control of the clip that owns the player; it is toggled back when another clip
     * takes over.
     */
    var playingView:PlayPauseView? = null
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    val LAUNCH_SECOND_ACTIVITY = 1
    private var dialog: Dialog? = null
    private var classID:String = ""
    private var subjectID:String = ""
    /**
     * Replaced by a new list on every successful fetch; the adapter reads it directly, so any
     * change needs notifyDataSetChanged.
     */
    var qnAnswerList:ArrayList<QnAnswer> = ArrayList()

    val MY_PERMISSIONS_REQUEST_STORAGE = 98

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_question_answers)
        supportActionBar?.hide()
        val backImageView:ImageView = findViewById(R.id.action_back)
        backImageView.setOnClickListener { finish() }

        sharedPreferences = getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
        // Both extras are sent unchanged as request parameters in GetTeacherQnsAndAnsList.
        classID = intent.getStringExtra("class_id")
        subjectID = intent.getStringExtra("subject_id")

        viewManager = LinearLayoutManager(this)
        viewAdapter = QnListAdapter()

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)

            // use a linear layout manager
            layoutManager = viewManager

            // specify an viewAdapter
            adapter = viewAdapter

        }
        // The list is fetched only when a connection is found; otherwise a snackbar is shown and
        // the list stays empty.
        if(ConnectionDetector.isConnected(this)) {
            GetTeacherQnsAndAnsList().execute()
        }else{
            val snackbar = Snackbar.make(
                findViewById(R.id.main_layout),
                "Unable to connect to internet, please review your network settings",
                Snackbar.LENGTH_LONG
            ).setAction("Ok") { }
            snackbar.show()
        }

    }

    /**
     * Binds each QnAnswer to a row with a question part and an answer part, each shown either as
     * text or as an audio control with a seek bar and a progress spinner.
     */
    inner class QnListAdapter : RecyclerView.Adapter<QnListAdapter.ViewHolder>() {

        inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            var textView_asked: TextView
            var qnTextView: TextView
            var anwerTextView: TextView
            var questionLayout: LinearLayout
            var audioSeekbar_question: SeekBar
            var play_pause_view_question:PlayPauseView
            var progressBar_question:ProgressBar
            var textViewSlNo: TextView
            var answerLayout: LinearLayout
            var audioSeekbar_answer: SeekBar
            var play_pause_view_answer:PlayPauseView
            var progressBar_answer:ProgressBar
            var replyButton: Button

            init {
                textView_asked = v.findViewById(R.id.textView_asked)
                qnTextView = v.findViewById(R.id.qn_text)
                anwerTextView = v.findViewById(R.id.answer_text)
                questionLayout = v.findViewById(R.id.question_layout)
                audioSeekbar_question = v.findViewById(R.id.audio_seek_bar)
                play_pause_view_question = v.findViewById(R.id.play_pause_view)
                progressBar_question = v.findViewById(R.id.progressBar)
                textViewSlNo = v.findViewById(R.id.textViewSlNo)
                answerLayout = v.findViewById(R.id.answer_layout)
                audioSeekbar_answer = v.findViewById(R.id.audio_seek_bar_answer)
                play_pause_view_answer = v.findViewById(R.id.play_pause_view_answer)
                progressBar_answer = v.findViewById(R.id.progressBar_answer)
                replyButton = v.findViewById(R.id.replyButton)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.qn_answer_item, parent, false
            )
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Holders are never recycled, so views that a branch below leaves untouched keep their
            // inflated defaults rather than another row's state.
            holder.setIsRecyclable(false)
            holder.textView_asked.visibility = View.VISIBLE
            holder.textView_asked.text = "From: " + qnAnswerList[position].name
            // plays the question audio from a local file path or a url
            val questionPlayer = { source: String ->
                timer?.cancel()
                if (mediaPlayer?.isPlaying == true) playingView?.toggle()
                mediaPlayer?.release()
                playingposition = "question$position"
                playingView = holder.play_pause_view_question
                holder.progressBar_question.visibility = View.VISIBLE
                mediaPlayer = MediaPlayer().apply {
                    // source is either a file path or a URL; prepareAsync below loads it off the
                    // main thread, and the prepared listener starts playback.
                    setDataSource(source)
                    setOnPreparedListener { player ->
                        holder.progressBar_question.visibility = View.GONE
                        // The seek bar range is the clip length in milliseconds, which matches the
                        // currentPosition values the timer writes.
                        holder.audioSeekbar_question.max = player.duration
                        player.start()
                        // The TimerTask runs on a background thread every 500 ms, so the seek bar
                        // is updated through runOnUiThread, while this player is still the one
                        // playing: an update queued before a release or the end is skipped.
                        timer = Timer().apply {
                            scheduleAtFixedRate(object : TimerTask() {
                                override fun run() {
                                    runOnUiThread { if (mediaPlayer == player && player.isPlaying) holder.audioSeekbar_question.progress = player.currentPosition }
                                }
                            }, 0, 500)
                        }
                    }
                    // Resets the seek bar and flips the control back to its play state when the
                    // clip ends.
                    setOnCompletionListener {
                        timer?.cancel()
                        holder.audioSeekbar_question.progress = 0
                        holder.play_pause_view_question.toggle()
                    }
                    prepareAsync()
                }
            }
            // plays the answer audio from a local file path or a url
            val answerPlayer = { source: String ->
                timer?.cancel()
                if (mediaPlayer?.isPlaying == true) playingView?.toggle()
                mediaPlayer?.release()
                playingposition = "answer$position"
                playingView = holder.play_pause_view_answer
                holder.progressBar_answer.visibility = View.VISIBLE
                mediaPlayer = MediaPlayer().apply {
                    // Same flow as questionPlayer, but it drives the answer seek bar, spinner and
                    // control and tags the player with "answer" plus the row index.
                    setDataSource(source)
                    setOnPreparedListener { player ->
                        holder.progressBar_answer.visibility = View.GONE
                        holder.audioSeekbar_answer.max = player.duration
                        player.start()
                        timer = Timer().apply {
                            scheduleAtFixedRate(object : TimerTask() {
                                override fun run() {
                                    runOnUiThread { if (mediaPlayer == player && player.isPlaying) holder.audioSeekbar_answer.progress = player.currentPosition }
                                }
                            }, 0, 500)
                        }
                    }
                    setOnCompletionListener {
                        timer?.cancel()
                        holder.audioSeekbar_answer.progress = 0
                        holder.play_pause_view_answer.toggle()
                    }
                    prepareAsync()
                }
            }
            // Audio questions prefer a local copy. The file name is the last path segment of
            // qn_url, e.g. a URL ending in "/files/q12.mp3" gives "q12.mp3" under the audio folder
            // of the app's external files directory. If that file is missing, the URL is streamed.
            if(qnAnswerList[position].qn_type == "audio"){
                var outfile: File = File(this@ListQuestionAnswersActivity.getExternalFilesDir(
                    Environment.getDataDirectory().absolutePath)?.absolutePath + File.separator+ "audio" + File.separator +
                        qnAnswerList[position].qn_url.split("/").last())
                holder.qnTextView.visibility = View.GONE
                holder.questionLayout.visibility = View.VISIBLE
                holder.play_pause_view_question.setOnClickListener {
                    // Pauses only when this same clip is playing; a paused clip, or any other
                    // clip, goes through questionPlayer, which builds a new player and starts from
                    // the beginning.
                    if (playingposition == "question$position" && mediaPlayer?.isPlaying == true) {
                        mediaPlayer?.pause()
                    } else {
                        questionPlayer(if (outfile.exists()) outfile.absolutePath else qnAnswerList[position].qn_url)
                    }
                    // Toggled after either branch so the icon follows the tap; questionPlayer has
                    // already flipped the previous clip's control.
                    holder.play_pause_view_question.toggle()
                }
            }else {
                holder.qnTextView.visibility = View.VISIBLE
                holder.questionLayout.visibility = View.GONE
                holder.qnTextView.text = qnAnswerList[position].qn
            }

            // Same local-file lookup as for the question, using the last segment of ans_url.
            if(qnAnswerList[position].ans_type == "audio"){
                var audiofile: File = File(this@ListQuestionAnswersActivity.getExternalFilesDir(
                    Environment.getDataDirectory().absolutePath)?.absolutePath + File.separator+ "audio" + File.separator +
                        qnAnswerList[position].ans_url.split("/").last())
                holder.anwerTextView.visibility = View.GONE
                holder.answerLayout.visibility = View.VISIBLE
                holder.play_pause_view_answer.setOnClickListener {
                    if (playingposition == "answer$position" && mediaPlayer?.isPlaying == true) {
                        mediaPlayer?.pause()
                    } else {
                        // Falls back to streaming ans_url when no downloaded copy exists.
                        answerPlayer(if (audiofile.exists()) audiofile.absolutePath else qnAnswerList[position].ans_url)
                    }
                    holder.play_pause_view_answer.toggle()
                }
            }
            else {
                // A non-empty text answer is shown and the button offers to change it; an empty
                // one leaves the answer views as inflated and offers a submit. For audio answers
                // the button text is not set here.
                if(qnAnswerList[position].ans.length > 0) {
                    holder.anwerTextView.visibility = View.VISIBLE
                    holder.answerLayout.visibility = View.GONE
                    holder.anwerTextView.text = qnAnswerList[position].ans
                    holder.replyButton.text = "Change Answer"
                }
                else{
                    holder.replyButton.text = "Submit Answer"
                }
            }
            holder.replyButton.visibility = View.VISIBLE
            // Displayed numbers start at 1, so position 0 reads "1".
            holder.textViewSlNo.text = (position + 1).toString()

            // Passes the row's QnAnswer to AnswerQuestionActivity; its result comes back through
            // onActivityResult under LAUNCH_SECOND_ACTIVITY.
            holder.replyButton.setOnClickListener {
                selPosition = position
                val answerIntent = Intent(this@ListQuestionAnswersActivity, AnswerQuestionActivity::class.java)
                answerIntent.putExtra("qnAnswer", qnAnswerList[position])
                startActivityForResult(answerIntent, LAUNCH_SECOND_ACTIVITY)
            }
        }

        override fun getItemCount(): Int {
            return qnAnswerList.size
        }
    }


////GET MY QUESTIONS ANSWERS
  inner class GetTeacherQnsAndAnsList : AsyncTask<Void, Void, JSONObject?>() {

        /**
         * Shows a progress dialog that onPostExecute dismisses.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog = UtilityFunctions.showProgressDialog(this@ListQuestionAnswersActivity)
        }

        /**
         * Runs off the main thread. It posts the stored user id and token, each defaulting to
         * empty when absent, along with the subject and class ids, and passes the parsed JSON
         * response or null to onPostExecute.
         */
        override fun doInBackground(vararg args: Void): JSONObject? {
            val jsonParser = JsonParser()
            val params = HashMap<String, String>()
            params["user_id"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_USER_ID, "")!!
            params["subject_id"] = subjectID
            params["class_id"] = classID
            params["token"] = sharedPreferences!!.getString(Constants.PREFS_STUDENT_TOKEN, "")!!
            return jsonParser
                    .makeHttpRequest(
                            Constants.BASE_URL + "api/teacher/get_teacher_qnsandans_list",
                            "POST", params
                    )

        }

        /**
         * Runs on the main thread; a null response only dismisses the dialog.
         */
        override fun onPostExecute(json: JSONObject?) {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            if (json != null) {
                try {
                    // When status is true, data is an array of rows, and each object needs all
                    // eight keys read below. getString throws JSONException on a missing key,
                    // which ends parsing in the catch before the adapter is refreshed.
                    if (json.getBoolean("status")) {
                        qnAnswerList = ArrayList()
                        val dataArray: JSONArray = json.getJSONArray("data")

                        for (i in 0 until dataArray.length()) {
                            val qnAnswer= QnAnswer()
                            qnAnswer.setId(dataArray.getJSONObject(i).getString("id"))
                            qnAnswer.setQn(dataArray.getJSONObject(i).getString("question"))
                            qnAnswer.setQn_type(dataArray.getJSONObject(i).getString("question_type"))
                            qnAnswer.setQn_url(dataArray.getJSONObject(i).getString("question_url"))
                            qnAnswer.setAns(dataArray.getJSONObject(i).getString("answer"))
                            qnAnswer.setAns_type(dataArray.getJSONObject(i).getString("answer_type"))
                            qnAnswer.setAns_url(dataArray.getJSONObject(i).getString("answer_url"))
                            qnAnswer.setName(dataArray.getJSONObject(i).getString("name"))
                            qnAnswerList.add(qnAnswer)
                        }
                        // The empty-list label is shown when the array has no rows and hidden
                        // otherwise.
                        if(qnAnswerList.size ==0){
                            val noDataTextView: TextView = findViewById(R.id.no_data_text_view)
                            noDataTextView.visibility = View.VISIBLE
                        }else{
                            val noDataTextView: TextView = findViewById(R.id.no_data_text_view)
                            noDataTextView.visibility = View.GONE
                        }
                        viewAdapter.notifyDataSetChanged()
                    } else {
                        // On failure the server message is shown. When data is "token_expired",
                        // the alert gets a callback that finishes this activity; otherwise both
                        // callbacks do nothing.
                        if(json.getString("data") == "token_expired") {
                            UtilityFunctions.showAlertOnActivity(
                                this@ListQuestionAnswersActivity,
                                json.getString("message"),
                                "OK",
                                "",
                                false,
                                false,
                                { finish() },
                                { }
                            )
                        }else{
                            UtilityFunctions.showAlertOnActivity(
                                this@ListQuestionAnswersActivity,
                                json.getString("message"),
                                "OK",
                                "",  false, true,
                                { },
                                { }
                            )
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Replaces the tapped row with the QnAnswer the answer screen returns under "qnAnswer_result"
     * and redraws the list; a missing or wrongly typed extra throws inside the try and leaves the
     * list as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    qnAnswerList[selPosition] = data?.getSerializableExtra("qnAnswer_result") as QnAnswer
                    viewAdapter.notifyDataSetChanged()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The timer is cancelled before the player is released. Setting mediaPlayer to null also makes
     * any queued seek-bar update skip, since mediaPlayer no longer equals that update's player.
     */
    override fun onDestroy() {
        timer?.cancel()
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

}
