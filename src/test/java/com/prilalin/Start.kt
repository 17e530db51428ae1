package com.prilalin

import com.prilalin.home.WsfApp
import com.umeng.commonsdk.UMConfigure
import iplookup.IpLookupServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start (README): the app under Robolectric as Android starts it, with the public IP lookup's
 * stand-in behind the JVM's proxy settings, then the Dart side's calls. Not in the default test run.
 * -Dlink=URI comes in as a browser's link, -DfirstUse=VALUE is written first as the Dart side would,
 * -Dcalls=a,b names the calls on MainActivity.channel.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        IpLookupServer().use { server ->
            DartSide.proxyTo(server.port)
            System.getProperty("firstUse")?.let { DartSide.writeFirstUse(it) }
            val link = System.getProperty("link")
            val activity = (if (link == null) DartSide.launch() else DartSide.start(DartSide.browse(link))).get()
            println("started ${WsfApp.get().packageName}: ${activity.javaClass.simpleName}, link ${activity.intent.data}")
            println("Umeng preInit channel: ${UMConfigure.sChannel}")
            DartSide.routes(activity).forEach { println("route -> Dart side: $it") }
            val calls = System.getProperty("calls", "nativeChannel,getOaid,initComponent,nativeDeviceInfo,showPermissionRecord")
            for (method in calls.split(',')) println("$method -> ${DartSide.call(activity, method.trim())}")
        }
    }
}
