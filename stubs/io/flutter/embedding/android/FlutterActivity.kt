// Stand-in for the Flutter embedding (a host and renderer, served by no registry here): no Dart VM,
// no view; it creates the engine, lets the app configure it and attaches the plugins.
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {
    var flutterEngine: FlutterEngine? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attachToActivity(this)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onDestroy() {
        detachFromFlutterEngine()
        super.onDestroy()
    }

    /** Detaches the plugins from this activity, then from the engine. */
    open fun detachFromFlutterEngine() {
        flutterEngine?.plugins?.removeAll()
    }
}
