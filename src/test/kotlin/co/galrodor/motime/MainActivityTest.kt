/*
 * Runs MainActivity under Robolectric and uses the call helper to play Dart, checking each
 * method-channel reply and its side effect: window flags, started intents, Umeng keys, deleted
 * files and UUIDs. The activity is built and created in field initializers, and JUnit makes a
 * fresh instance for each test, so every test gets its own activity and engine. Some tests drive
 * the controller further themselves, and a listener on the engine's executor records what the app
 * sends to Dart.
 */
package co.galrodor.motime

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import com.umeng.commonsdk.utils.UMUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = "master_of_time/mot_app_channel"
    private val controller = Robolectric.buildActivity(MainActivity::class.java).create()
    private val activity = controller.get()

    private fun keptOn() = activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    private fun assertStarted(uri: String) {
        // Pops the next started intent, so each call checks a different start; reading its action
        // throws if nothing was started.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(uri, intent.dataString)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun startTellsDartOfResumeAndPauseAndDestroyDetaches() {
        val told = mutableListOf<String>()
        // Records every call the app sends to Dart as "channel method", so the list shows both
        // what was sent and its order.
        activity.flutterEngine!!.dartExecutor.listener = { channel, call -> told += "$channel ${call.method}" }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        controller.start().resume()
        call(activity, app, "screenKeepOn", true)
        controller.pause()
        // screenKeepOn sends nothing to Dart, so only the two lifecycle calls arrive, in this
        // order.
        assertEquals(listOf("$app android_onResume", "$app android_onPause"), told)
        controller.stop().destroy()
        // After destroy the keep-on flag is off and the unique_ids handler is gone, so the next
        // uuid call falls back to notImplemented.
        assertFalse(keptOn())
        assertEquals("notImplemented", call(activity, "unique_ids", "uuid"))
    }

    @Test
    fun screenKeepOnSetsAndClearsTheFlag() {
        assertEquals("success 0", call(activity, app, "screenKeepOn", true))
        assertTrue(keptOn())
        assertEquals("success 0", call(activity, app, "screenKeepOn", false))
        assertFalse(keptOn())
    }

    @Test
    fun doDeeplinkOpensOnlyWhatTheDeviceHandles() {
        val link = mapOf("url" to "https://example.org/a")
        // With no activity for http links the reply is false and nothing starts; addBrowser then
        // makes the same link resolvable.
        assertEquals("success false", call(activity, app, "doDeeplink", link))
        assertNull(shadowOf(activity).nextStartedActivity)
        addBrowser()
        assertEquals("success true", call(activity, app, "doDeeplink", link))
        assertStarted("https://example.org/a")
    }

    @Test
    fun preInitHandsTheManifestKeysToUmeng() {
        assertEquals("success 0", call(activity, app, "preInit"))
        // UMUtils reads back the key and channel that preInit must have handed to Umeng.
        assertEquals("dev-appkey", UMUtils.getAppkey(activity))
        assertEquals("dev", UMUtils.getChannel(activity))
    }

    @Test
    fun appReviewOpensTheStorePage() {
        assertEquals("success 0", call(activity, app, "appReview"))
        assertStarted("market://details?id=co.galrodor.motime")
        // Robolectric now throws ActivityNotFoundException for an intent that nothing resolves,
        // and no market handler exists, so the reply is an error with code 1.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(call(activity, app, "appReview").startsWith("error 1"))
    }

    @Test
    fun deleteFileDeletesAndRescansOnlyAnExistingFile() {
        val file = File.createTempFile("mot", ".jpg")
        call(activity, app, "deleteFile", mapOf("path" to file.path))
        assertFalse(file.exists())
        // The deleted file's absolute path went to the media scanner exactly once.
        assertEquals(setOf(file.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
        // A second call on the now missing file still replies success 0 but adds no scan.
        assertEquals("success 0", call(activity, app, "deleteFile", mapOf("path" to file.path)))
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size)
    }

    @Test
    fun uuidIsFreshEachCallAndUnknownMethodsAreNotImplemented() {
        val first = call(activity, "unique_ids", "uuid")
        // fromString throws unless the text after the prefix is a well-formed UUID.
        UUID.fromString(first.removePrefix("success "))
        assertNotEquals(first, call(activity, "unique_ids", "uuid"))
        assertEquals("notImplemented", call(activity, "unique_ids", "serial"))
    }

    @Test
    fun adIdIsEmptyWithoutPlayServices() {
        // The trailing space means the result was empty text; "success null" would mean null.
        assertEquals("success ", call(activity, "unique_ids", "adId"))
    }
}
