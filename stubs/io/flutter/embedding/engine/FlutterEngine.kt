// Stand-in for the Flutter embedding's engine (served by no registry here): its messenger is the
// Dart side's end of the channels, its registry attaches plugins to the engine and the activity.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.systemchannels.NavigationChannel
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartExecutor = BinaryMessenger()
    val navigationChannel = NavigationChannel(dartExecutor)
    val plugins = FlutterEngineConnectionRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))
}

class FlutterEngineConnectionRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = ArrayList<FlutterPlugin>()
    private var activity: ActivityPluginBinding? = null

    /**
     * Unlike Flutter's registry, which skips a plugin whose class is already added and attaches an
     * ActivityAware plugin to a current activity at once, this stub does neither.
     */
    fun add(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(binding)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins.firstOrNull { pluginClass.isInstance(it) }

    fun attachToActivity(activity: Activity) {
        val activityBinding = ActivityPluginBinding(activity)
        this.activity = activityBinding
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(activityBinding) }
    }

    fun removeAll() {
        if (activity != null) plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
        activity = null
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
