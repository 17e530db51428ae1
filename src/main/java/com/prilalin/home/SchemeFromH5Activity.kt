/*
 * Trampoline activity for links opened from a web page. It copies the incoming URI onto an
 * explicit MainActivity intent, starts that activity and finishes at once. The companion's
 * handleBrowserEvoke turns a URI path into a Flutter route push.
 */
package com.prilalin.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import io.flutter.embedding.android.FlutterActivity
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

//用于H5 点击按钮后跳转目标app指定页面的中转activity
class SchemeFromH5Activity : Activity(){

    companion object{

        fun handleBrowserEvoke(activity: Activity, browserIntent: Intent) {
            val data: Uri? = browserIntent.data
            if (data != null) {
                val path: String? = data.path
                // Only the path becomes the route: for a URI whose path is /order/detail, that
                // string is pushed, and the host and query are not passed on. With no attached
                // engine nothing is pushed.
                if (path != null) (activity as FlutterActivity).flutterEngine?.navigationChannel?.pushRoute(path)
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleJump()
    }


    override fun onNewIntent(intent:  Intent) {
        PushAutoTrackHelper.onNewIntent(this, intent)
        super.onNewIntent(intent)
        setIntent(intent)
        handleJump()
    }


    private fun handleJump(){
        val intent = Intent(this,MainActivity::class.java)
        var clIntent = getIntent()
        if (clIntent != null){
            intent.data = clIntent.data
        }
        startActivity(intent)
        // Finishing removes this activity from the back stack, so Back from MainActivity does not
        // return to it.
        finish()
    }





}
