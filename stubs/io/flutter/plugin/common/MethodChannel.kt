// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.DartExecutor

class MethodChannel(private val messenger: DartExecutor, private val name: String) {
    /**
     * Handler exceptions propagate here, while Flutter answers them with an error reply.
     */
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMethodCallHandler(name, handler)

    fun invokeMethod(method: String, arguments: Any?) = messenger.invokeMethod(name, MethodCall(method, arguments))

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
