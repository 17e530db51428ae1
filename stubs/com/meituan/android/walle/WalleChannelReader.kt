// Stand-in for Walle's channel reader (served by no registry here): reads the channel that the Walle
// packer writes into the installed APK's signing block, as an ID-value pair holding JSON.
package com.meituan.android.walle

import android.content.Context
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

object WalleChannelReader {
    private const val CHANNEL_ID = 0x71777777

    /** The APK's channel, or defaultChannel where the file, the signing block or the key is missing. */
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String =
        try { readChannel(context.applicationInfo.sourceDir) } catch (e: Exception) { null } ?: defaultChannel

    private fun readChannel(apk: String): String? = RandomAccessFile(apk, "r").use { file ->
        fun read(at: Long, size: Long): ByteBuffer {
            val buffer = ByteBuffer.allocate(size.toInt()).order(ByteOrder.LITTLE_ENDIAN)
            file.seek(at)
            file.readFully(buffer.array())
            return buffer
        }
        // End of central directory: its signature, then the central directory's offset 16 bytes on.
        val tailSize = minOf(file.length(), 22L + 0xffff)
        val tail = read(file.length() - tailSize, tailSize)
        val eocd = (tail.limit() - 22 downTo 0).first { tail.getInt(it) == 0x06054b50 }
        val centralDirectory = tail.getInt(eocd + 16).toLong() and 0xffffffffL
        // The signing block ends right before it: its size, then the magic.
        val footer = read(centralDirectory - 24, 24)
        if (String(footer.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return null
        val blockSize = footer.getLong(0)
        val pairs = read(centralDirectory - blockSize, blockSize - 24)
        while (pairs.remaining() >= 12) {
            val length = pairs.getLong()
            val id = pairs.getInt()
            val value = ByteArray((length - 4).toInt())
            pairs.get(value)
            if (id == CHANNEL_ID) return JSONObject(String(value, Charsets.UTF_8)).optString("channel", null)
        }
        null
    }
}
