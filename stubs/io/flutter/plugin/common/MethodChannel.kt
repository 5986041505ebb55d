// Stand-in for the Flutter engine's MethodChannel, which can't be had here: only the nested types the plug-in uses.
package io.flutter.plugin.common

/**
 * Unlike Flutter's, takes no messenger.
 */
class MethodChannel {
    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
