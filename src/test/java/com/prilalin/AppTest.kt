/*
 * Robolectric tests that start the app as Android would, through DartSide, and check three things:
 * what MainActivity's channel replies to the Dart side, which routes it pushes there, and how the
 * SchemeFromH5Activity trampoline forwards links. Calls that need the network reach loopback HTTP
 * servers through the JVM's http.proxyHost and http.proxyPort properties. A test may set these,
 * and the @After hook clears them. Each channel call goes through DartSide.call, which idles the
 * main looper until one reply arrives or 20 seconds pass.
 */
package com.prilalin

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.prilalin.home.MainActivity
import com.prilalin.home.SchemeFromH5Activity
import com.prilalin.home.WsfApp
import com.prilalin.plugin.NativePlugin
import com.prilalin.utils.PhoneInfoUtils
import com.sun.net.httpserver.HttpServer
import com.umeng.commonsdk.UMConfigure
import iplookup.IpLookupServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @After
    fun noProxy() {
        // Clearing both properties after every test stops a later test's HTTP calls from going to
        // a server that has already stopped.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** An IP service whose 200 reply has no {...} part; the proxy points at it until it closes. */
    private fun bracelessIpService(): AutoCloseable {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // The declared length 2 matches the two bytes of "ok".
        server.createContext("/") { it.sendResponseHeaders(200, 2); it.responseBody.use { body -> body.write("ok".toByteArray()) } }
        server.start()
        DartSide.proxyTo(server.address.port)
        // Closing stops the server at once; the proxy properties stay set until the @After hook.
        return AutoCloseable { server.stop(0) }
    }

    @Test
    fun launcherStartsMainActivityWithNativePluginOnTheChannel() {
        val activity = DartSide.launch().get()
        assertTrue(RuntimeEnvironment.getApplication() is WsfApp)
        // The !! holds because the engine is set in onCreate, which setup has already run.
        val plugin = activity.flutterEngine!!.plugins.get(NativePlugin::class.java) as NativePlugin
        assertSame(activity, plugin.handler.activity)
        // The test APK carries no Walle channel.
        assertEquals("wsftoc", DartSide.call(activity, "nativeChannel"))
    }

    @Test
    fun getOaidRepliesTheDeviceOaidOrEmpty() {
        val activity = DartSide.launch().get()
        // With no pps_oaid setting the OAID lookup fails, and the expected reply is "", not an
        // error.
        assertEquals("", DartSide.call(activity, "getOaid"))
        Settings.Global.putString(activity.contentResolver, "pps_oaid", "a1b2-c3")
        assertEquals("a1b2-c3", DartSide.call(activity, "getOaid"))
    }

    @Test
    fun initComponentRegistersTheAppThenReplies() {
        val activity = DartSide.launch().get()
        assertNull(DartSide.call(activity, "initComponent"))
        // initComponent is expected to register the application with DeviceIdentifier before it
        // replies null.
        assertSame(WsfApp.get(), DeviceIdentifier.application)
    }

    @Test
    fun showPermissionRecordRepliesNullAndOtherNamesAreNotImplemented() {
        val activity = DartSide.launch().get()
        assertNull(DartSide.call(activity, "showPermissionRecord"))
        // A name with no case in the handler comes back as DartSide's NotImplemented marker.
        assertSame(DartSide.NotImplemented, DartSide.call(activity, "openSettings"))
    }

    @Test
    fun nativeDeviceInfoRepliesAfterTheIpLookup() {
        val activity = DartSide.launch().get()
        // The server answers with the caller's loopback address inside {...}, so the expected ip
        // is 127.0.0.1.
        IpLookupServer().use { server ->
            DartSide.proxyTo(server.port)
            val info = DartSide.call(activity, "nativeDeviceInfo") as Map<*, *>
            assertEquals(setOf("ua", "imei", "mac", "ip", "channel"), info.keys)
            assertTrue(info.values.all { it is String })
            assertEquals("127.0.0.1", info["ip"])
            assertEquals("wsftoc", info["channel"])
            assertTrue((info["ua"] as String).isNotEmpty())
            // From Android 10 on: the stored substitute, a UUID then epoch milliseconds.
            assertEquals(49, (info["imei"] as String).length)
            // A second call must return the same substitute, so the value is stored, not made
            // again.
            assertEquals(info["imei"], (DartSide.call(activity, "nativeDeviceInfo") as Map<*, *>)["imei"])
        }
        // The service is gone: the ip is "".
        assertEquals("", (DartSide.call(activity, "nativeDeviceInfo") as Map<*, *>)["ip"])
        // A 200 reply without braces gives no address, so the ip is "" just as when no server
        // answers.
        bracelessIpService().use {
            assertEquals("", (DartSide.call(activity, "nativeDeviceInfo") as Map<*, *>)["ip"])
        }
    }

    @Test
    fun nativeDeviceInfoBeforeAndroid10RepliesTheDeviceImeiAndWlanMac() {
        val activity = DartSide.launch().get()
        shadowOf(WsfApp.get()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setImei("356938035643809")
        val wlan0 = File("/sys/class/net/wlan0/address")
        // SDK_INT is static and shared by later tests, so the finally block restores the saved
        // value.
        val sdk = Build.VERSION.SDK_INT
        try {
            // 25 is below Android 10, so the real IMEI from the shadowed TelephonyManager is
            // expected.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
            assertEquals("356938035643809", (DartSide.call(activity, "nativeDeviceInfo") as Map<*, *>)["imei"])
            // API 23 reads wlan0's address with cat: "" where the host has no wlan0.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
            // The expected value depends on the host running the tests.
            assertEquals(if (wlan0.exists()) wlan0.readText().trim() else "", PhoneInfoUtils.getMac())
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun getIpAsksThePublicIpServiceAndAbiCheckFailsSafe() {
        IpLookupServer().use { server ->
            DartSide.proxyTo(server.port)
            assertEquals("127.0.0.1", PhoneInfoUtils.getIp())
        }
        assertEquals("", PhoneInfoUtils.getIp())
        bracelessIpService().use { assertEquals("", PhoneInfoUtils.getIp()) }
        // This host has no getprop: the check reports false.
        assertFalse(PhoneInfoUtils.cpuAbiIsX86())
    }

    @Test
    fun destroyedMainActivityDetachesThePlugin() {
        val controller = DartSide.launch()
        val activity = controller.get()
        val plugin = activity.flutterEngine!!.plugins.get(NativePlugin::class.java) as NativePlugin
        // Destroying the activity runs the detach path, which clears the handler's activity and
        // removes the channel handler, so the call gets no reply.
        controller.pause().stop().destroy()
        assertNull(plugin.handler.activity)
        assertSame(DartSide.NotImplemented, DartSide.call(activity, "nativeChannel"))
    }

    @Test
    fun coldStartLinkReachesFlutterAndUmengPreInitsOnlyAfterFirstUse() {
        // sChannel is static, so it is reset here to make the null check below reflect only this
        // start.
        UMConfigure.sChannel = null
        // browse checks that the manifest routes the link to the trampoline and returns the intent
        // it forwards to MainActivity.
        val activity = DartSide.start(DartSide.browse("prilalin://open/goods/detail")).get()
        assertEquals(listOf("/goods/detail"), DartSide.routes(activity))
        assertNull(UMConfigure.sChannel)
        // Umeng's pre-init is expected only on a launch that follows a stored first-use flag.
        DartSide.writeFirstUse("1")
        DartSide.launch()
        assertEquals("wsftoc", UMConfigure.sChannel)
    }

    @Test
    fun newLinkToRunningMainActivityReplacesItsIntentAndReachesFlutter() {
        val controller = DartSide.launch()
        val link = DartSide.browse("prilalin://open/order/list")
        // newIntent sends the link to the already running activity instead of starting a new one.
        controller.newIntent(link)
        assertSame(link, controller.get().intent)
        assertEquals(listOf("/order/list"), DartSide.routes(controller.get()))
    }

    @Test
    fun schemeActivityForwardsTheUriToMainActivityAndFinishes() {
        val controller = Robolectric.buildActivity(SchemeFromH5Activity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("prilalin://open/a"))).create()
        // nextStartedActivity takes the intent that the trampoline started during create.
        val forwarded = shadowOf(controller.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, forwarded.component!!.className)
        assertEquals(Uri.parse("prilalin://open/a"), forwarded.data)
        assertTrue(controller.get().isFinishing)
        // A new link reaches it through Sensors' push hook and is forwarded in turn.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("prilalin://open/b")))
        assertEquals(Uri.parse("prilalin://open/b"), shadowOf(controller.get()).nextStartedActivity.data)
        // With no data, MainActivity starts without one.
        val plain = shadowOf(Robolectric.buildActivity(SchemeFromH5Activity::class.java).create().get()).nextStartedActivity
        assertNull(plain.data)
        // A forwarded intent with no data must push no route.
        assertEquals(emptyList<Any?>(), DartSide.routes(DartSide.start(plain).get()))
    }
}
