// Stand-in for the share-link parser (DownSevicerCreator's base URL, GET json/parser?url=<share link>): resolves a
// share link of the chunked-upload stand-in to a direct link that serves the file; any other link is an error.
package com.ralnotor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ShareParserStub(private val files: FileStore, private val uploadBase: String) : HttpHandler {
    private val resolved = mutableMapOf<String, Int>()

    override fun handle(exchange: HttpExchange) {
        if (exchange.requestURI.path != "/json/parser") return exchange.reply(404, ByteArray(0), "text/plain")
        val link = exchange.query()["url"].orEmpty().trim()
        val key = link.removePrefix("${uploadBase}share/").takeIf { link.startsWith("${uploadBase}share/") }
        val file = key?.let { files.byKey(it) }
        val now = System.currentTimeMillis()
        if (file == null) {
            val msg = if (link.isEmpty()) "缺少参数：url" else "无法解析该分享链接：$link"
            return exchange.replyJson(mapOf("code" to 500, "count" to 0, "msg" to msg, "success" to false, "timestamp" to now), 500)
        }
        val count = synchronized(resolved) { resolved.merge(file.key, 1, Int::plus)!! }
        val expiration = now + 3_600_000L
        val data = mapOf(
            "cacheHit" to (count > 1),
            "directLink" to "${uploadBase}files/${file.key}",
            "expiration" to expiration,
            "expires" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(Date(expiration)),
            "shareKey" to file.key
        )
        exchange.replyJson(mapOf("code" to 200, "count" to count, "data" to data, "msg" to "success", "success" to true, "timestamp" to now))
    }
}
