// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

/** An activity that runs a [FlutterEngine] from its creation to its destruction. */
open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    val context: Context
        get() = this

    /** The meta-data of this activity's manifest entry. */
    val metaData: Bundle?
        get() = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).metaData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this).also { configureFlutterEngine(it) }
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine?.destroy()
        super.onDestroy()
    }
}
