// Stand-in for the image host (MultiUploadManager's base URL, ImageUploadService): POST upload?id=&ts=&sign= with a
// multipart part "file" stores the image and answers {err, msg, url} (err 1 with HTTP 200 for a missing or empty file);
// the url (GET img/<key>) serves it.
package com.ralnotor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.net.URLEncoder
import java.util.UUID

internal class ImageHostStub(private val base: String) : HttpHandler {
    private class Image(val type: String, val bytes: ByteArray)

    private val images = mutableMapOf<String, Image>()

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        if (exchange.requestMethod == "GET" && path.startsWith("img/")) {
            val image = synchronized(images) { images[path.removePrefix("img/").substringBefore('/')] }
            return if (image == null) exchange.reply(404, ByteArray(0), "text/plain") else exchange.reply(200, image.bytes, image.type)
        }
        if (exchange.requestMethod != "POST" || path != "upload") return exchange.reply(404, ByteArray(0), "text/plain")
        val query = exchange.query()
        if (listOf("id", "ts", "sign").any { query[it].isNullOrBlank() })
            return exchange.replyJson(mapOf("err" to 1, "msg" to "缺少参数：id, ts, sign", "url" to ""))
        val file = multipartFile(exchange, "file")?.takeIf { it.third.isNotEmpty() }
            ?: return exchange.replyJson(mapOf("err" to 1, "msg" to "没有上传文件", "url" to ""))
        val key = UUID.randomUUID().toString().replace("-", "").take(16)
        synchronized(images) { images[key] = Image(file.second, file.third) }
        val url = "${base}img/$key/" + URLEncoder.encode(file.first, "UTF-8").replace("+", "%20")
        exchange.replyJson(mapOf("err" to 0, "msg" to "上传成功", "url" to url))
    }

    /** (file name, content type, bytes) of the form-data part called [name], if the body holds one with a file. */
    private fun multipartFile(exchange: HttpExchange, name: String): Triple<String, String, ByteArray>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return null
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        return body.split("--$boundary").firstNotNullOfOrNull { part ->
            val split = part.indexOf("\r\n\r\n")
            val headers = if (split < 0) return@firstNotNullOfOrNull null else part.substring(0, split)
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) != name || fileName == null) return@firstNotNullOfOrNull null
            val type = Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1) ?: "application/octet-stream"
            Triple(
                String(fileName.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8), type,
                part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            )
        }
    }
}
