// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/** An activity that runs a [FlutterEngine] from its creation to its destruction. */
open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    /**
     * Empty here, whereas Flutter's FlutterActivity registers the generated plugins by default.
     */
    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
