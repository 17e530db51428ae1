/*
 * Application class that installs MultiDex before other code loads and exposes itself through a
 * static accessor for code without a Context, such as NativeHandlerImpl.
 */
package com.prilalin.home

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.multidex.MultiDex
import com.prilalin.utils.PhoneInfoUtils
import kotlin.properties.Delegates

class WsfApp :Application() {

    companion object {
       const val TAG = "Wsf_Application"
       /**
        * Delegates.notNull makes get() throw IllegalStateException if it is called before onCreate
        * assigns the instance.
        */
       private var instance: WsfApp by Delegates.notNull()

       @JvmStatic
       fun get(): WsfApp = instance
    }



    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Log.e(TAG, "${this.packageName} " )
        // Runs only on API 30 (Android 11) and lower, and the result is discarded.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            PhoneInfoUtils.cpuAbiIsX86()
        }
    }



    override fun onLowMemory() {
        super.onLowMemory()
        Log.e(TAG, "*********************** onLowMemory() ***********************")

    }



}
