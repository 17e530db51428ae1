/*
 * Answers Dart method calls on the app's channel: the channel id, the device OAID, registration of
 * the OAID library and a device-info map. Each call is answered through its MethodChannel.Result.
 * getOaid replies later from the library callback. nativeDeviceInfo replies after getNetIp fetches
 * the public IP on an IO thread and hands it back on the main thread. NativePlugin sets and clears
 * the activity field as the plugin attaches to and detaches from an activity.
 */
package com.prilalin.plugin

import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.github.gzuliyujiang.oaid.IGetter
import com.prilalin.home.WsfApp
import com.prilalin.utils.PhoneInfoUtils
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import android.app.Activity

class NativeHandlerImpl(private val contentResolver: ContentResolver,
                        private val packageManager: PackageManager,
                        private val context: Context) : MethodChannel.MethodCallHandler {

    /**
     * Set by NativePlugin's activity callbacks; null while no activity is attached.
     */
    var activity :Activity? = null

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method){

            "nativeChannel"->{
                var channel =  PhoneInfoUtils.getChannel()
                result.success(channel)
            }

            "getOaid"->{
                var oaid = ""
                // The reply arrives later through this callback. On error the outer oaid, still
                // empty, is sent, so Dart still gets exactly one success.
                DeviceID.getOAID(context, object : IGetter{
                    override fun onOAIDGetComplete(oaid:  String ) {
                        result.success(oaid)
                    }
                    override fun onOAIDGetError(error:  Exception ) {
                        result.success(oaid)
                    }
                })

            }

            "initComponent"->{
               DeviceIdentifier.register(WsfApp.get())
               result.success(null)
            }


            "nativeDeviceInfo"-> {

                var imei = PhoneInfoUtils.getImei()
                // From API 29 (Android 10) the hardware id is replaced even if it is non-empty. In
                // that case a per-install id kept in device_local_data is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || imei.isEmpty()){
                    val localIMEI = context.getSharedPreferences("device_local_data", Context.MODE_PRIVATE)
                    imei = localIMEI.getString("imei", "")!!
                    if (imei.isEmpty()){
                        // A random UUID followed by the current epoch milliseconds: 36 UUID
                        // characters then 13 digits, 49 characters in all. It is stored, so later
                        // calls return the same value until app data is cleared.
                        imei = UUID.randomUUID().toString() + Date().time
                        val editor = localIMEI.edit()
                        editor.putString("imei",imei)
                        editor.apply()
                    }
                }

                // The map is sent only after the IP lookup finishes, on the main thread, and ip is
                // "" when the lookup failed.
                getNetIp {
                    var map = HashMap<String,String>()
                    map.put("ua",PhoneInfoUtils.getUa())
                    map.put("imei",imei)
                    map.put("mac", PhoneInfoUtils.getMac()!!)
                    map.put("ip",it)
                    map.put("channel",PhoneInfoUtils.getChannel())
                    result.success(map)
                }
            }

            "showPermissionRecord" ->{

                result.success(null)
            }


            else -> { result.notImplemented() }
        }
    }


    /**
     * 通过外部服务获取本机公网ip，在主线程回调给 action，失败时为空字符串
     */
    fun getNetIp(action: Action1<String>){
        Observable.create(object : Observable.OnSubscribe<String>{
            override fun call(subscriber: Subscriber<in String>?) {
                // Stays "" on a non-200 response, an IOException, a body without a {...} part or a
                // JSONException, so the subscriber still gets exactly one value.
                var netIp = ""
                try {
                    var url = URL("http://pv.sohu.com/cityjson?ie=utf-8")
                    var connection: HttpURLConnection = url.openConnection() as HttpURLConnection
                    if(connection.responseCode == HttpURLConnection.HTTP_OK){
                        var inputStream: InputStream = connection.inputStream
                        var reader: BufferedReader =  BufferedReader(InputStreamReader(inputStream,"utf-8"))
                        var sb: StringBuilder = StringBuilder()
                        var line = ""
                        try {
                            while (true){
                                line = reader.readLine() ?: break
                                sb.append(line).append("\n")
                            }
                            inputStream.close()
                            // Keeps the first {...} block of the body, so a body like var x =
                            // {"cip": ...}; yields {"cip": ...}. With no brace, indexOf gives -1
                            // and substring throws an IndexOutOfBoundsException, which is caught
                            // below.
                            var ipString = sb.substring(sb.indexOf("{"),sb.indexOf("}")+1)
                            try {
                                var jsonObj = JSONObject(ipString)
                                netIp = jsonObj.getString("cip")
                            }catch (e: JSONException){
                                e.printStackTrace()
                            }
                        }catch (e: IOException){
                        }catch (e: IndexOutOfBoundsException){}
                    }
                }catch (e: IOException){ }
                subscriber?.onNext(netIp)
                subscriber?.onCompleted()
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                action.call(it)
            }
    }




}
