/*
 * Shows a teacher's options for one class and subject. It reads the class and subject IDs from the
 * launching intent and passes both on, under the same extra keys, to either the study-material
 * list or the question-and-answer list, depending on which option is tapped.
 */
package com.ixvolia.views

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

import com.ixvolia.R

class TeacherOptionsActivity : AppCompatActivity() {

    var subjectID = ""
    var classID = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_options)
        supportActionBar?.hide()

        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            finish()
        }


        // Both extras must be present. A missing one makes the non-null assertion throw, so
        // onCreate fails before any option is wired.
        classID =  intent.getStringExtra("class_id")!!
        subjectID = intent.getStringExtra("subject_id")!!


        findViewById<LinearLayout>(R.id.studyMaterialButton).setOnClickListener {
            startActivity(Intent(this, ListStudyMaterialsActivity::class.java)
                .putExtra("subject_id", subjectID)
                .putExtra("class_id", classID))
        }

        findViewById<LinearLayout>(R.id.qAndAButton).setOnClickListener {
            startActivity(Intent(this, ListQuestionAnswersActivity::class.java)
                .putExtra("subject_id", subjectID)
                .putExtra("class_id", classID))
        }

    }
}
