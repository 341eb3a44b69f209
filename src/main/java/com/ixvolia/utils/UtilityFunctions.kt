/*
 * UI helpers shared by the screens: a blocking spinner around each request, an alert whose buttons
 * run the given callbacks, and dp to pixel conversion. They must run on the main thread, which is
 * why the screens call the dialog helpers from onPreExecute and onPostExecute.
 */
package com.ixvolia.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

object UtilityFunctions {
    /** Shows a progress spinner that the user cannot dismiss; the caller dismisses it. */
    fun showProgressDialog(activity: Activity): Dialog {
        val dialog = Dialog(activity)
        dialog.setContentView(ProgressBar(activity))
        dialog.setCancelable(false)
        dialog.show()
        return dialog
    }

    fun showAlertOnActivity(
        activity: Activity, message: String, positiveText: String, negativeText: String,
        showNegative: Boolean, cancelable: Boolean, onPositive: () -> Unit, onNegative: () -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> onPositive() }
        if (showNegative) {
            builder.setNegativeButton(negativeText) { _, _ -> onNegative() }
        }
        builder.show()
    }

    fun dpToPx(dp: Int, context: Context): Int {
        // The float product is rounded to the nearest pixel, so at density 1.5, 3 dp gives 4.5,
        // which becomes 5 pixels.
        return Math.round(dp * context.resources.displayMetrics.density)
    }
}
