// Part of the stand-in servers: the files the chunked-upload stand-in has stored, found by file name or share key,
// and served with Range/If-Range support (DownloadWorker resumes with them).
package com.ralnotor.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID

internal class FileStore {
    class StoredFile(val key: String, val name: String, val type: String, val bytes: ByteArray) {
        val etag = "\"" + md5(bytes) + "\""
    }

    private val byKey = mutableMapOf<String, StoredFile>()
    private val byName = mutableMapOf<String, StoredFile>()

    /** Stores [bytes] under [name]; a file stored again under the same name replaces the old one and gets a new key. */
    @Synchronized
    fun put(name: String, type: String, bytes: ByteArray): StoredFile {
        byName.remove(name)?.let { byKey.remove(it.key) }
        return StoredFile(UUID.randomUUID().toString().replace("-", "").take(16), name, type, bytes)
            .also { byKey[it.key] = it; byName[name] = it }
    }

    @Synchronized
    fun byName(name: String): StoredFile? = byName[name]

    @Synchronized
    fun byKey(key: String): StoredFile? = byKey[key]

    /** Answers a GET of [file]: the whole file, or with a satisfiable Range (and a matching If-Range, if sent) a 206 part. */
    fun serve(exchange: HttpExchange, file: StoredFile) {
        val total = file.bytes.size
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("bytes=(\\d*)-(\\d*)").matchEntire(it.trim()) }
        val ifRange = exchange.requestHeaders.getFirst("If-Range")
        val headers = mutableMapOf(
            "ETag" to file.etag, "Accept-Ranges" to "bytes",
            "Content-Disposition" to "attachment; filename*=UTF-8''" + URLEncoder.encode(file.name, "UTF-8").replace("+", "%20")
        )
        if (range == null || (ifRange != null && ifRange != file.etag)) {
            exchange.reply(200, file.bytes, file.type, headers)
            return
        }
        val (from, to) = range.destructured
        val start = if (from.isEmpty()) maxOf(0, total - (to.toIntOrNull() ?: 0)) else from.toInt()
        val end = if (from.isEmpty() || to.isEmpty()) total - 1 else minOf(to.toInt(), total - 1)
        if (start >= total || start > end) {
            exchange.reply(416, ByteArray(0), file.type, headers + ("Content-Range" to "bytes */$total"))
            return
        }
        headers["Content-Range"] = "bytes $start-$end/$total"
        exchange.reply(206, file.bytes.copyOfRange(start, end + 1), file.type, headers)
    }
}

internal fun md5(bytes: ByteArray): String =
    MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
