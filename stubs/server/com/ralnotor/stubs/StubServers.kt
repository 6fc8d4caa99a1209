// Stand-in servers (test classpath only; run on their own with StubServers.main): the app API, the share-link parser,
// the image host, the chunked-upload API and the notice text, each an HttpServer on 127.0.0.1 at a free port. start()
// sets the system properties that the app's URL builders read (ralnotor.api.url, ralnotor.parser.url,
// ralnotor.image.url, ralnotor.upload.url: base URLs ending with '/'; ralnotor.notice.url: the notice's URL).
package com.ralnotor.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object StubServers {
    private val servers = mutableListOf<Pair<HttpServer, ExecutorService>>()
    private var api: AppApiStub? = null

    /** Starts fresh stand-ins (empty state, starting data from stubs/api-data.json); a second call does nothing. */
    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        val apiBase = serve("ralnotor.api.url", "")
        val seed = seedText("stubs/api-data.json", apiBase)
        val files = FileStore()
        val uploadBase = serve("ralnotor.upload.url", "")
        val parserBase = serve("ralnotor.parser.url", "")
        val imageBase = serve("ralnotor.image.url", "")
        serve("ralnotor.notice.url", "notice")
        api = AppApiStub(stubGson.fromJson(seed, ApiSeed::class.java))
        handle(apiBase, "/", api!!)
        handle(uploadBase, "/", ChunkedUploadStub(files, uploadBase))
        handle(parserBase, "/", ShareParserStub(files, uploadBase))
        handle(imageBase, "/", ImageHostStub(imageBase))
        val notice = seedText("stubs/notice.txt", apiBase)
        handle(System.getProperty("ralnotor.notice.url"), "/notice", HttpHandler { it.reply(200, notice.toByteArray(), "text/plain; charset=utf-8") })
        servers.forEach { it.first.start() }
    }

    @Synchronized
    fun stop() {
        servers.forEach { (server, executor) -> server.stop(0); executor.shutdownNow() }
        servers.clear()
        api = null
    }

    /** Mails the API stand-in has sent to [address] (password-reset codes, new passwords), oldest first. */
    fun mailTo(address: String): List<String> = api?.mailTo(address).orEmpty()

    /**
     * Binds a server and sets [property] to its URL. A server started again in the same JVM takes its former port,
     * since the app's network objects keep the URL they read first.
     */
    private fun serve(property: String, path: String): String {
        val old = System.getProperty(property)?.takeIf { it.startsWith("http://127.0.0.1:") }?.let { URI(it).port } ?: 0
        val server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", old), 0)
        } catch (e: BindException) {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        }
        val executor = Executors.newCachedThreadPool { Thread(it, "stub-$property").apply { isDaemon = true } }
        server.executor = executor
        servers += server to executor
        val url = "http://127.0.0.1:${server.address.port}/$path"
        System.setProperty(property, url)
        return url
    }

    private fun handle(url: String, context: String, handler: HttpHandler) {
        val port = URI(url).port
        servers.first { it.first.address.port == port }.first.createContext(context) { exchange ->
            try {
                handler.handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { exchange.reply(500, (e.message ?: "error").toByteArray(), "text/plain; charset=utf-8") }
            } finally {
                exchange.close()
            }
        }
    }

    private fun seedText(resource: String, apiBase: String): String =
        (StubServers::class.java.classLoader.getResourceAsStream(resource) ?: error("missing resource $resource"))
            .use { it.readBytes().toString(Charsets.UTF_8) }.replace("{api}", apiBase)

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        listOf("ralnotor.api.url", "ralnotor.parser.url", "ralnotor.image.url", "ralnotor.upload.url", "ralnotor.notice.url")
            .forEach { println("-D$it=${System.getProperty(it)}") }
        println("Stand-ins running; stop with Ctrl+C.")
        Thread.currentThread().join()
    }
}

internal val stubGson: Gson = GsonBuilder().disableHtmlEscaping().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

internal fun HttpExchange.query(): Map<String, String> = requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
    .associate { pair ->
        val (name, value) = (pair.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

internal fun HttpExchange.reply(status: Int, body: ByteArray, contentType: String, headers: Map<String, String> = emptyMap()) {
    responseHeaders.set("Content-Type", contentType)
    headers.forEach { (name, value) -> responseHeaders.set(name, value) }
    val head = requestMethod == "HEAD" || body.isEmpty()
    sendResponseHeaders(status, if (head) -1 else body.size.toLong())
    if (!head) responseBody.write(body)
}

internal fun HttpExchange.replyJson(value: Any, status: Int = 200) =
    reply(status, stubGson.toJson(value).toByteArray(), "application/json; charset=utf-8")
