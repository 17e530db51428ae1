package com.prilalin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.prilalin.home.MainActivity
import com.prilalin.home.SchemeFromH5Activity
import com.prilalin.home.WsfApp
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as Android does and plays the Dart side of MainActivity.channel. */
object DartSide {
    object NotImplemented {
        override fun toString() = "notImplemented"
    }

    /** Points the JVM's standard proxy settings at a server on loopback, such as the IP lookup's stand-in. */
    fun proxyTo(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    /** The first-use flag as the Dart side writes it: its shared_preferences plugin prefixes keys with "flutter.". */
    fun writeFirstUse(value: String) {
        WsfApp.get().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putString("flutter.${MainActivity.FIRST_USE}", value).commit()
    }

    /** MainActivity as the launcher starts it, from the manifest. */
    fun launch(): ActivityController<MainActivity> =
        start(WsfApp.get().packageManager.getLaunchIntentForPackage(WsfApp.get().packageName)!!)

    fun start(intent: Intent): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /** A browser's link: Android resolves it from the manifest; the activity that takes it hands on this intent. */
    fun browse(link: String): Intent {
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = WsfApp.get().packageManager.resolveActivity(view, 0)!!.activityInfo
        check(target.name == SchemeFromH5Activity::class.java.name) { "the link went to ${target.name}" }
        val trampoline = Robolectric.buildActivity(SchemeFromH5Activity::class.java, view).create().get()
        return shadowOf(trampoline).nextStartedActivity
    }

    /** The one reply to a call on MainActivity.channel, once the main looper has run what it waits for. */
    fun call(activity: MainActivity, method: String): Any? {
        val replies = ArrayList<Any?>()
        activity.flutterEngine!!.dartExecutor.fromDart(MainActivity.channel, MethodCall(method, null),
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies.add(result) }
                override fun notImplemented() { replies.add(NotImplemented) }
            })
        val deadline = System.currentTimeMillis() + 20_000
        while (replies.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return replies.single()
    }

    /** The routes that the platform side pushed to the Dart side. */
    fun routes(activity: MainActivity) =
        activity.flutterEngine!!.dartExecutor.toDart.filter { it.first == "flutter/navigation" }.map { it.second.arguments }
}
