/*
 * Hosts the Flutter UI and links it to Android over the "master_of_time/mot_app_channel" method
 * channel. configureFlutterEngine registers plugins, creates a main-thread handler and the
 * channel, and sends every incoming call to channelMethodHandler, which picks a branch by method
 * name. Lifecycle pause and resume go the other way, as events pushed to Dart. Both fields stay
 * null until configureFlutterEngine runs, and the safe calls skip any work before then. metaValue
 * reads manifest meta-data for SDK setup, and deviceCanHandleIntent checks whether a link can be
 * resolved before it is opened.
 */
package co.galrodor.motime

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import com.umeng.commonsdk.UMConfigure
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.File

class MainActivity: FlutterActivity(){
    private var channel : MethodChannel? = null
    private var handler : Handler? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // Main-looper handler used to run intent launches and channel replies on the UI thread,
        // including replies that start from the media scanner callback.
        handler = Handler(Looper.getMainLooper())
        channel = MethodChannel(flutterEngine.dartExecutor, "master_of_time/mot_app_channel")
        channel?.setMethodCallHandler{ call, result ->
            channelMethodHandler(call, result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only API 26 keeps its current orientation; every other level is forced to portrait, and
        // this is set before super.onCreate builds the window.
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Clears the keep-screen-on flag so that a "screenKeepOn" true request does not outlast
        // the activity.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    override fun onPause() {
        // Dart gets the event before FlutterActivity runs its own pause handling; onResume follows
        // the same order.
        channel?.invokeMethod("android_onPause", null)
        super.onPause()
    }

    override fun onResume() {
        channel?.invokeMethod("android_onResume", null)
        super.onResume()
    }

    private fun channelMethodHandler(call: MethodCall, result: MethodChannel.Result) {
        when(call.method){
            "screenKeepOn" -> {
                // Expects a bare Boolean argument: true adds FLAG_KEEP_SCREEN_ON, false removes
                // it, and either way the reply is 0.
                val keepOn = call.arguments as Boolean
                if (keepOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                result.success(0)
            }
            "doDeeplink" -> {
                val deeplink = call.argument<String>("url")
                // Runs on the main thread. It replies true after starting the activity when at
                // least one activity resolves the URL, and false otherwise.
                handler?.post{
                    val intent = Intent(ACTION_VIEW, Uri.parse(deeplink))
                    if (deviceCanHandleIntent(applicationContext, intent)) {
                        intent.action = ACTION_VIEW
                        intent.data = Uri.parse(deeplink)
                        // NEW_TASK opens the target activity in its own task.
                        intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        result.success(true)
                    } else {
                        result.success(false)
                    }
                }
            }
            "preInit" -> {
                // Both values come from manifest meta-data and are "" when the key is absent.
                val appKey = metaValue("UMENG_APPKEY", context)
                val channel = metaValue("UMENG_CHANNEL", context)
                try {
                    UMConfigure.preInit(this@MainActivity,  appKey,  channel)
                    result.success(0)
                } catch (e: Exception) {
                    // Any exception from preInit is returned to Dart as error code "1" with its
                    // message.
                    result.error("1", e.message, null)
                }
            }
            "appReview" -> {
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(ACTION_VIEW, uri)
                goToMarket.addFlags(FLAG_ACTIVITY_NEW_TASK)
                try {
                    startActivity(goToMarket)
                    result.success(0)
                } catch (e: ActivityNotFoundException) {
                    // With no app to handle market URIs, the start fails and Dart receives error
                    // "1".
                    result.error("1", e.message, null)
                }
            }
            "deleteFile" -> {
                val path = call.argument<String>("path")
                val file = File(path!!)
                // An existing file is deleted and its path rescanned so the media index drops it.
                // The reply of 0 is posted to the main thread only after the scan finishes. A
                // missing file gets 0 at once.
                if (file.exists()) {
                    val path = file.absolutePath
                    file.delete()
                    MediaScannerConnection.scanFile(
                        applicationContext,
                        arrayOf(path), null
                    ) { path, uri -> handler?.post{ result.success(0) } }
                } else {
                    result.success(0)
                }
            }
        }
    }

    /**
     * Looks up metaKey in the application's manifest meta-data and converts non-string values with
     * toString. It returns "" when the key is absent or the package lookup fails, and logs the key
     * and value each time.
     */
    private fun metaValue(metaKey: String, context: Context): String {
        var ret = ""
        val packageManager = context.packageManager
        var applicationInfo: ApplicationInfo? = null
        try {
            applicationInfo = packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (applicationInfo != null && applicationInfo.metaData != null) {
                if (applicationInfo.metaData.get(metaKey) != null) {
                    ret = applicationInfo.metaData.get(metaKey).toString()
                }
            }
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }
        println("^^^ meta: $metaKey:$ret")
        return ret
    }

    /**
     * True when queryIntentActivities finds at least one matching activity; a NullPointerException
     * is turned into false.
     */
    private fun deviceCanHandleIntent(context: Context, intent: Intent) : Boolean{
        return try {
            val packageManager = context.packageManager
            val activities = packageManager.queryIntentActivities(intent, 0)
            activities.isNotEmpty()
        } catch (ex: NullPointerException) {
            false
        }
    }
}
