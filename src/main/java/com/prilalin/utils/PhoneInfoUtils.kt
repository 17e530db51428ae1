/*
 * Gathers device and network details: a channel value via the Walle library, the default WebView
 * user agent, the IMEI, the Wi-Fi MAC address, the public IP from a remote JSON endpoint, and
 * whether the CPU ABI is x86. Each method takes its Context from WsfApp.get(), so the application
 * object must exist before any call. Several methods pick a strategy by Build.VERSION.SDK_INT.
 * Most of them turn failures into an empty string, null or false instead of throwing, and getMac
 * hands off to one of three private readers by API level.
 */
package com.prilalin.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.app.ActivityCompat

import com.meituan.android.walle.WalleChannelReader
import com.prilalin.home.WsfApp

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import java.util.Collections
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object PhoneInfoUtils {
    //渠道标识
    @SuppressLint("HardwareIds")
    fun getChannel(): String {
        // Asks Walle for the channel stored under the key wsftoc, using the application context.
        return WalleChannelReader.getChannel(WsfApp.get(), "wsftoc")
    }

    fun getUa(): String {
        val userAgent: String
        // From API 17 the static WebSettings call gives the user agent without building a view.
        // Older releases must create a WebView, which has to happen on the main thread.
        userAgent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebSettings.getDefaultUserAgent(WsfApp.get())
        } else {
            val webView = WebView(WsfApp.get())
            webView.settings.userAgentString
        }

        return userAgent
    }

    //手机串码
    @SuppressLint("HardwareIds")
    fun getImei(): String {
        var rst = ""
        try {
            val telephonyManager =
                WsfApp.get().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val havePermission = ActivityCompat.checkSelfPermission(
                WsfApp.get(),
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED

            // Below API 21, deviceId is read only when READ_PHONE_STATE is granted. On API 21 to
            // 25, getImei is invoked by reflection with no permission check. From API 26 the
            // public imei property is used, again only with the permission. Any exception leaves
            // the result empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (havePermission) {
                    rst = telephonyManager.deviceId

                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                val mImei = telephonyManager.javaClass.getMethod("getImei")
                val imeiV = mImei.invoke(telephonyManager) as String
                rst = imeiV
            } else {
                if (havePermission) {
                    rst = telephonyManager.imei
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rst
    }

    @SuppressLint("HardwareIds")
    fun getMac(): String? {
        var rst: String? = ""
        // API 23 takes the sysfs reader, and API 24 and above take the NetworkInterface reader.
        rst = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getMacDefault()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getMacAddress()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getMacFromHardware()
        } else {
            ""
        }
        // Turns the null that the first two readers can return into an empty string, so the value
        // returned is never null despite the nullable type.
        if (TextUtils.isEmpty(rst)) {
            rst = ""
        }
        return rst
    }

    /**
     * Does blocking network I/O, so Android requires it to run off the main thread. A non-200
     * response gives an empty string.
     */
    fun getIp(): String {
        var rstIp = ""
        try {
            val url = URL("http://pv.sohu.com/cityjson?ie=utf-8")

            //利用HttpURLConnection对象从网络中获取网页数据
            val conn = url.openConnection() as HttpURLConnection
            //判断请求Url是否成功
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                return ""
            }
            val inStream: InputStream = conn.inputStream
            val bufferedReader = BufferedReader(InputStreamReader(inStream, "utf-8"))
            val result = StringBuilder()
            var line: String? = null
            while (bufferedReader.readLine().also { line = it } != null) {
                result.append(line).append("\n")
            }
            inStream.close()
            val ipStr = result.toString()

            //截取ip字符串
            val ipStart: Int = ipStr.indexOf("{")
            val ipEnd: Int = ipStr.indexOf("}")
            val ipnewstr: String = ipStr.substring(ipStart, ipEnd + 1)
            try {
                //利用JSONObject获取->字符串->IP
                val jsonobj = JSONObject(ipnewstr)
                // A JSON error is printed and leaves rstIp empty.
                rstIp = jsonobj.getString("cip")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            return ""
        } catch (e: IndexOutOfBoundsException) {
            // So does a body without a {...} part.
            return ""
        }
        return rstIp
    }

    private fun getMacDefault(): String? {
        var mac = ""
        val wifi = WsfApp.get().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        var info: WifiInfo? = null
        try {
            info = wifi.connectionInfo
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        if (info == null) {
            return null
        }
        mac = info.macAddress
        if (!TextUtils.isEmpty(mac)) {
            // Upper-cases with a fixed locale so the result doesn't change with the device
            // language.
            mac = mac.toUpperCase(Locale.ENGLISH)
        }
        return mac
    }

    private fun getMacAddress(): String? {
        try {
            // Reads the first line of the wlan0 address file through a shell cat and trims
            // surrounding spaces and control characters. Any failure, including no output, ends in
            // null.
            val pp: Process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val ir = InputStreamReader(pp.inputStream)
            val input = LineNumberReader(ir)
            val line: String = input.readLine()
            return line.trim { it <= ' ' }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    private fun getMacFromHardware(): String {
        try {
            val all: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (nif in all) {
                // Only the interface named wlan0 is used. If it has no hardware address, the
                // method returns an empty string at once.
                if (!nif.name.equals("wlan0")) {
                    continue
                }
                val macBytes: ByteArray = nif.hardwareAddress
                    ?: return ""
                val res1 = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the trailing
                    // colon is then removed. For example, bytes 0x0A and 0xFF give 0A:FF.
                    res1.append(String.format("%02X:", b))
                }
                if (!TextUtils.isEmpty(res1)) {
                    res1.deleteCharAt(res1.length - 1)
                }
                return res1.toString()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    fun cpuAbiIsX86(): Boolean {
        var abiIsX86 = false
        try {
            //读取设备CPU ABI
            val p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val reader = BufferedReader(InputStreamReader(p.inputStream))
            val abi = reader.readLine()
            if (abi.contains("x86")) {
                abiIsX86 = true
            }
        } catch (e: Exception) {
        }
        return abiIsX86
    }
}
