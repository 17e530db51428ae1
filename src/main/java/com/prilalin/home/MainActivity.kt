/*
 * Hosts the Flutter UI and routes deep links into it: the launch intent and each new intent pass
 * their URI path to the engine's navigation channel. configureFlutterEngine registers NativePlugin
 * so Dart code can call native methods on the channel name held in the companion. At creation it
 * also pre-initializes the analytics SDK, but only after the Dart side has stored a first-use
 * flag.
 */
package com.prilalin.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.umeng.commonsdk.UMConfigure
import com.prilalin.plugin.NativePlugin
import com.prilalin.utils.PhoneInfoUtils
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    companion object{
        /**
         * Method channel name used by NativePlugin. The Dart side must use the same string.
         */
        const val channel = "com.xiaoyi.wanshifutoc/channel"
        const val FIRST_USE = "first_use_app"
        const val TAG = "MainActivity"
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent: Intent = getIntent()
        handleBrowserEvoke(intent)
//        仅当 flutter 端已写入首次使用标记时才预初始化友盟
        val first_use_app =
            getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).getString("flutter.$FIRST_USE","")
        // The Flutter shared_preferences plugin keeps Dart keys in this file with a "flutter."
        // prefix. A missing key reads as "", which skips pre-init.
        if (!TextUtils.isEmpty(first_use_app)){
            UMConfigure.preInit(this,"YOUR_UMENG_APP_KEY",PhoneInfoUtils.getChannel())

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current, so later reads see this deep link rather than the
        // launch intent.
        setIntent(intent)
        handleBrowserEvoke(intent)
    }

    private fun handleBrowserEvoke(browserIntent: Intent) {
        SchemeFromH5Activity.handleBrowserEvoke(
            this,
            browserIntent
        )
    }


    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        Log.e(TAG, "configureFlutterEngine.......")
        flutterEngine.plugins.add(NativePlugin())
   }


    override fun onPostResume() {
        super.onPostResume()
        Log.e(TAG, "onPostResume() ")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Log.e(TAG, "onBackPressed()")
    }

    override fun detachFromFlutterEngine() {
        super.detachFromFlutterEngine()
        Log.e(TAG, "detachFromFlutterEngine()")
    }



}
