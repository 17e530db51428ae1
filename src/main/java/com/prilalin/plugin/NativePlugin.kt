/*
 * Flutter plugin that ties the native handler to the engine and to the current activity. Attaching
 * to the engine creates the MethodChannel named by MainActivity.channel and installs a new
 * NativeHandlerImpl built from the application context; detaching removes it. The activity
 * callbacks keep handler.activity in step with the attached activity. They run only after
 * onAttachedToEngine, so the lateinit handler is already set when they read it.
 */
package com.prilalin.plugin

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import com.prilalin.home.MainActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class NativePlugin  : FlutterPlugin, ActivityAware {

    var channel : MethodChannel? = null

     lateinit var handler :NativeHandlerImpl

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        var messenger = binding.binaryMessenger
        var context = binding.applicationContext
        setupMethodChannel(messenger, context)
    }
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        tearDownChannel()
    }

    private fun setupMethodChannel(messenger: BinaryMessenger, context: Context) {
        channel = MethodChannel(messenger,MainActivity.channel)
        var contentResolver : ContentResolver = context.contentResolver
        var packageManager: PackageManager = context.packageManager
        handler = NativeHandlerImpl(contentResolver, packageManager, context)
        channel!!.setMethodCallHandler(handler)
    }

    private fun tearDownChannel() {
        // The handler is cleared first, so the engine stops delivering calls to it before the
        // channel reference is dropped.
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        handler.activity = binding.activity
    }

    /**
     * The old activity stays set during a configuration change until
     * onReattachedToActivityForConfigChanges replaces it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        handler.activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        handler.activity = null
    }
}
