// Stand-in for the public IP lookup service (a server that no machine here reaches): an HTTP server
// on loopback that answers each GET with the caller's address as the connection shows it.
package iplookup

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class IpLookupServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val body = "var returnCitySN = {\"cip\": \"${exchange.remoteAddress.address.hostAddress}\"};".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
