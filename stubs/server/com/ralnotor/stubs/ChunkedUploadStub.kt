// Stand-in for the chunked-upload API (UploadManager's base URL): init-multipart hands out one presigned PUT URL per
// chunk, the PUTs store the chunks (ETag = MD5), complete-multipart checks the parts and stores the assembled file,
// cancel-multipart drops them; get-download-url gives the file's share link (resolved by the share-link parser) and
// files/<key> serves the bytes.
package com.ralnotor.stubs

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.ByteArrayOutputStream
import java.util.UUID

internal class ChunkedUploadStub(private val files: FileStore, private val base: String) : HttpHandler {
    private class Session(val fileName: String, val fileType: String, val fileSize: Long, val totalChunks: Int) {
        val parts = mutableMapOf<Int, ByteArray>()
    }

    private val sessions = mutableMapOf<String, Session>()

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/")
        when {
            exchange.requestMethod == "PUT" && path.startsWith("part/") -> putPart(exchange, path.split('/'))
            exchange.requestMethod == "GET" && path.startsWith("files/") -> {
                val file = files.byKey(path.removePrefix("files/"))
                if (file == null) noSuch(exchange, "NoSuchKey") else files.serve(exchange, file)
            }
            exchange.requestMethod == "GET" && path == "get-download-url" -> {
                val file = files.byName(exchange.query()["file_name"].orEmpty().trim())
                exchange.replyJson(
                    if (file == null) result(404, "文件不存在")
                    else result(200, "获取成功") + ("data" to mapOf("download_url" to shareLink(file), "file_name" to file.name, "expires_in" to 3600))
                )
            }
            exchange.requestMethod == "POST" -> {
                val body = runCatching { stubGson.fromJson(exchange.requestBody.reader(Charsets.UTF_8), JsonObject::class.java) }.getOrNull()
                exchange.replyJson(synchronized(this) {
                    when (path) {
                        "init-multipart" -> init(body)
                        "complete-multipart" -> complete(body)
                        "cancel-multipart" -> if (body?.string("uploadId")?.let { sessions.remove(it) } != null) result(200, "已取消") else result(404, "上传任务不存在")
                        else -> return exchange.reply(404, ByteArray(0), "text/plain")
                    }
                })
            }
            else -> exchange.reply(404, ByteArray(0), "text/plain")
        }
    }

    fun shareLink(file: FileStore.StoredFile) = "${base}share/${file.key}"

    private fun init(body: JsonObject?): Map<String, Any> {
        val fileName = body?.string("fileName")
        val fileSize = body?.get("fileSize")?.asLong
        val totalChunks = body?.get("totalChunks")?.asInt
        if (fileName.isNullOrBlank() || fileSize == null || totalChunks == null || fileSize < 0 || totalChunks < 0)
            return result(400, "缺少参数：fileName, fileSize, totalChunks")
        val uploadId = UUID.randomUUID().toString()
        sessions[uploadId] = Session(fileName, body.string("fileType") ?: "application/octet-stream", fileSize, totalChunks)
        val urls = (1..totalChunks).map { "${base}part/$uploadId/$it" }
        return result(200, "初始化成功") + ("data" to mapOf("uploadId" to uploadId, "chunkPresignedUrls" to urls))
    }

    private fun putPart(exchange: HttpExchange, segments: List<String>) {
        val bytes = exchange.requestBody.readBytes()
        val number = segments.getOrNull(2)?.toIntOrNull()
        val stored = synchronized(this) {
            val session = sessions[segments.getOrNull(1)]
            if (session == null || number == null || number !in 1..session.totalChunks) false
            else { session.parts[number] = bytes; true }
        }
        if (stored) exchange.reply(200, ByteArray(0), "text/plain", mapOf("ETag" to "\"${md5(bytes)}\""))
        else noSuch(exchange, "NoSuchUpload")
    }

    private fun complete(body: JsonObject?): Map<String, Any> {
        val uploadId = body?.string("uploadId")
        val session = sessions[uploadId] ?: return result(404, "上传任务不存在")
        if (body?.string("fileName") != session.fileName) return result(400, "文件名不符")
        val parts = body.getAsJsonArray("parts")?.map { it.asJsonObject } ?: emptyList()
        val complete = parts.size == session.totalChunks && parts.withIndex().all { (i, part) ->
            val number = part.get("partNumber").asInt
            val bytes = session.parts[number]
            number == i + 1 && bytes != null && part.string("eTag")?.trim('"') == md5(bytes)
        }
        if (!complete) return result(400, "分块不完整或校验失败")
        val out = ByteArrayOutputStream()
        (1..session.totalChunks).forEach { out.write(session.parts.getValue(it)) }
        if (out.size().toLong() != session.fileSize) return result(400, "文件大小不符")
        sessions.remove(uploadId)
        files.put(session.fileName, session.fileType, out.toByteArray())
        return result(200, "上传完成")
    }

    private fun noSuch(exchange: HttpExchange, code: String) =
        exchange.reply(404, "<Error><Code>$code</Code></Error>".toByteArray(), "application/xml")

    private fun result(code: Int, msg: String) = mapOf<String, Any>("code" to code, "msg" to msg)

    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
}
