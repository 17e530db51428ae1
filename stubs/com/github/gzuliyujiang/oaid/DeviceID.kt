// Stand-in for Android_CN_OAID (served by no registry here), a front for the phone maker's OAID
// service, a device part: the OAID is the one that the device publishes in the global setting pps_oaid.
package com.github.gzuliyujiang.oaid

import android.app.Application
import android.content.Context
import android.provider.Settings

interface IGetter {
    fun onOAIDGetComplete(result: String)
    fun onOAIDGetError(error: Exception)
}

object DeviceID {
    @JvmStatic
    fun getOAID(context: Context, getter: IGetter) {
        val oaid = Settings.Global.getString(context.contentResolver, "pps_oaid")
        if (oaid.isNullOrEmpty()) getter.onOAIDGetError(IllegalStateException("no OAID on this device"))
        else getter.onOAIDGetComplete(oaid)
    }
}

object DeviceIdentifier {
    var application: Application? = null
        private set

    @JvmStatic
    fun register(application: Application) {
        this.application = application
    }
}
