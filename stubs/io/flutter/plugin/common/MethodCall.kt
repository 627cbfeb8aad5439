// Stand-in for the Flutter embedding, which no registry serves: the members the app calls.
package io.flutter.plugin.common

/**
 * Unlike Flutter's, argument() throws on JSONObject arguments.
 */
class MethodCall(val method: String, val arguments: Any?) {
    /** The value under key when the arguments are a map; null when there are none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
