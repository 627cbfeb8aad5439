/*
 * Registers a new UniqueIdsPlugin instance with the plugin registry of an engine that has already
 * been built.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine
import me.evmenix.flutter.unique_ids.UniqueIdsPlugin

/** Attaches the app's plugins to the engine. */
object GeneratedPluginRegistrant {
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(UniqueIdsPlugin())
    }
}
