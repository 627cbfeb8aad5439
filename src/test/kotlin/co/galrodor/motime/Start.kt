/*
 * Drives MainActivity by hand. It registers a browser, starts the activity and replays each call
 * named in the calls system property, printing the reply and any activity the call started. The
 * helpers below also serve MainActivityTest. call plays Dart by sending through the engine's
 * executor and then pumping the main looper until a reply comes.
 */
package co.galrodor.motime

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: launches MainActivity, plays Dart with each call of -Dcalls and prints what passes. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        addBrowser()
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val activity = controller.get()
        activity.flutterEngine!!.dartExecutor.listener = { channel, call -> println("Dart is told: $channel ${call.method}") }
        controller.start().resume()
        // Entries are separated by ';', e.g. -Dcalls="unique_ids uuid;
        // master_of_time/mot_app_channel screenKeepOn true"; blank entries are dropped.
        for (line in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            // Splits into at most three parts, so the argument text keeps its spaces; each entry
            // needs a channel and a method, or words[1] throws.
            val words = line.split(' ', limit = 3)
            val text = words.getOrNull(2)
            val argument = when {
                text == "true" || text == "false" -> text == "true"
                // Splits at the first '=' only, so "path=/a=b" gives a map from path to "/a=b";
                // any other text is passed as a plain string, and a missing argument is passed as
                // null.
                text != null && '=' in text -> text.split('=', limit = 2).let { mapOf(it[0] to it[1]) }
                else -> text
            }
            println("Dart calls: $line")
            println("  reply: ${call(activity, words[0], words[1], argument)}")
            // Takes one started intent per call; flags print in hex, e.g. 0x10000000 for
            // FLAG_ACTIVITY_NEW_TASK.
            shadowOf(activity).nextStartedActivity?.let {
                println("  started: ${it.action} ${it.dataString} flags=0x${Integer.toHexString(it.flags)}")
            }
        }
        controller.pause().stop().destroy()
    }
}

/** Registers an activity that opens http and https links, as a device's browser does. */
fun addBrowser() {
    val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // Adds the activity only the first time, while the filter below is added on every call.
    packageManager.addActivityIfNotPresent(browser)
    // Only ACTION_VIEW with an http or https scheme matches, so market: links stay unresolved.
    packageManager.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addDataScheme("http")
        addDataScheme("https")
    })
}

/** Plays Dart: sends a call and gives its reply as text, waiting up to three seconds for one. */
fun call(activity: MainActivity, channel: String, method: String, arguments: Any? = null): String {
    var reply: String? = null
    activity.flutterEngine!!.dartExecutor.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { reply = "success $result" }
        // The text keeps the error code and message and drops the details.
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
        override fun notImplemented() { reply = "notImplemented" }
    })
    val end = System.currentTimeMillis() + 3000
    while (true) {
        // Runs the tasks posted to the main looper, so a handler that replies from a posted task
        // is heard here.
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the first reply, or "no reply" once three seconds pass without one.
        if (reply != null || System.currentTimeMillis() > end) return reply ?: "no reply"
        Thread.sleep(20)
    }
}
