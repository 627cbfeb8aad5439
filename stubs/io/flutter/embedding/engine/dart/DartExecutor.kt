// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
// Calls pass as objects, with no codec; the caller plays Dart's part.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** The messenger between Android's channels and Dart. */
class DartExecutor {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Dart's side: is handed each call that Android invokes, with its channel. */
    var listener: ((String, MethodCall) -> Unit)? = null

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun invokeMethod(channel: String, call: MethodCall) {
        listener?.invoke(channel, call)
    }

    /** Dart's side: delivers a call to the channel's handler, or answers notImplemented without one. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        // Runs the handler at once on the calling thread, where Flutter delivers each incoming
        // message later on the platform thread.
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
