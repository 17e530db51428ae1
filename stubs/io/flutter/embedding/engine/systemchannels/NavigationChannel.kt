// Stand-in for the Flutter embedding's navigation channel (served by no registry here): hands each
// route to the Dart side on flutter/navigation.
package io.flutter.embedding.engine.systemchannels

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall

class NavigationChannel(private val messenger: BinaryMessenger) {
    fun pushRoute(route: String) {
        messenger.toDart.add("flutter/navigation" to MethodCall("pushRoute", route))
    }
}
