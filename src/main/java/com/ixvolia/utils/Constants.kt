/*
 * Holds the server root that request paths are appended to, the preference file and keys for the
 * signed-in user, and the account type codes stored there.
 */
package com.ixvolia.utils

object Constants {
    // The API server; here the stand-in of stubs/server on this machine.
    const val BASE_URL = "http://localhost:8765/"

    // The shared preferences that the sign-in part of the app fills.
    const val PREFS_NAME = "ixvolia_prefs"
    const val PREFS_STUDENT_USER_ID = "user_id"
    const val PREFS_STUDENT_TOKEN = "token"
    const val PREFS_ACCOUNT_TYPE = "account_type"

    // Account types, as stored under PREFS_ACCOUNT_TYPE.
    const val STUDENT = 1
    const val TEACHER = 2
}
