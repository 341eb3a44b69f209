/*
 * Blocking network helper that the screens call from their background tasks.
 */
package com.ixvolia.utils

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class JsonParser {
    /** Sends params form-encoded and returns the JSON object answered, or null when the call fails. */
    fun makeHttpRequest(url: String, method: String, params: HashMap<String, String>): JSONObject? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { out ->
                out.write(params.entries.joinToString("&") {
                    URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
                }.toByteArray())
            }
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            e.printStackTrace()
            // An error status makes inputStream throw and a body that is not a JSON object makes
            // the parse throw; both land here.
            null
        }
    }
}
