/*
 * Flutter plugin on the "unique_ids" channel. "adId" gets the advertising ID on a worker thread,
 * because that call blocks, then posts the answer back to the main thread. "uuid" returns a new
 * random UUID, and any other method is reported as not implemented. Channel and context are set on
 * attach, and the handler is removed on detach.
 */
package me.evmenix.flutter.unique_ids

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.NonNull
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.IOException
import java.util.UUID

/** UniqueIdsPlugin */
class UniqueIdsPlugin: FlutterPlugin, MethodCallHandler {
  private lateinit var channel : MethodChannel
  private lateinit var context: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
  	context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "unique_ids")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "adId") {
      object : Thread("adId") {
        override fun run() {
          // If Play services are unavailable or an IOException occurs, the reply is an empty
          // string instead of an error.
          var id = ""
          try {
            id = getAdId(context)
          } catch (e: IOException) {
          } catch (e: GooglePlayServicesNotAvailableException) {
          }
          success(result, id)
        }
      }.start()
    } else if (call.method == "uuid") {
      // Random version-4 UUID in its 36-character text form.
      result.success(UUID.randomUUID().toString());
    } else {
      result.notImplemented()
    }
  }

  @Throws(IOException::class, GooglePlayServicesNotAvailableException::class)
  fun getAdId(context: Context): String {
    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
    return adInfo.id
  }

  fun success(result: Result, id: String) {
    // Channel replies must be sent on the main thread, so the result is handed across through a
    // main-looper handler.
    val handler = Handler(Looper.getMainLooper())
    handler.post { result.success(id) }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
