// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * Flutter's binding also holds the engine and texture registry.
     */
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: DartExecutor)
}
