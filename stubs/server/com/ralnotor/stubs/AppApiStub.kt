// Stand-in for the app's API (SevicerCreator's base URL): every freeapi path of Network/HomePageService.kt with its
// query names, answering with the JSON fields of the Network model classes. Users, apps, ratings and comments live in
// memory; the app's info, categories, ads, announcement and update record come from stubs/api-data.json. Every call
// needs the right appid; a missing field, wrong token or unknown item answers code != 200 with a msg. static/<RRGGBB>.png
// serves plain placeholder images for the starting data.
package com.ralnotor.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.random.Random

internal class ApiSeed(
    val appid: Int,
    val app: Map<String, String>,
    val admins: List<String>,
    val categories: List<Map<String, Any>>,
    val ads: List<Map<String, Any>>,
    val announcement: Map<String, String>,
    val update: Map<String, Any>
)

internal class AppApiStub(private val seed: ApiSeed) : HttpHandler {
    private class ApiError(val code: Int, message: String) : Exception(message)

    private class User(val id: Int, val username: String, var password: String, var email: String, val created: String) {
        var token: String? = null
        var nickname = username
        var qq = ""
        var signature = ""
        var avatar = ""
        var exp = 0
        var money = 0
        var lastSign: LocalDate? = null
        var resetCode: String? = null
    }

    private class App(val id: Int, val owner: String, val published: String) {
        lateinit var name: String
        lateinit var icon: String
        lateinit var classname: String
        lateinit var introduce: String
        lateinit var screenshots: List<String>
        lateinit var downUrl: String
        lateinit var updated: String
        var downloads = 0
        val stars = mutableMapOf<String, Double>()
        fun average() = if (stars.isEmpty()) 0.0 else Math.round(stars.values.average() * 10) / 10.0
    }

    private class Comment(val id: Int, val softid: Int, val username: String, val content: String, val date: String, val rootId: Int?, val replyTo: Int?) {
        val zans = mutableSetOf<String>()
    }

    private val users = linkedMapOf<String, User>()
    private val apps = mutableListOf<App>()
    private val comments = mutableListOf<Comment>()
    private val mails = mutableListOf<Pair<String, String>>()
    private var views = 0

    @Synchronized
    fun mailTo(address: String) = mails.filter { it.first == address }.map { it.second }

    override fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/static/")) return exchange.reply(200, placeholderPng(path.removePrefix("/static/").removeSuffix(".png")), "image/png")
        if (!path.startsWith("/freeapi/")) return exchange.reply(404, ByteArray(0), "text/plain")
        val q = exchange.query()
        val answer = synchronized(this) {
            try {
                if (q["appid"] != seed.appid.toString()) throw ApiError(400, "appid错误")
                call(path.removePrefix("/freeapi/"), q, exchange.remoteAddress.address.hostAddress)
            } catch (e: ApiError) {
                mapOf("code" to e.code, "msg" to e.message)
            }
        } ?: return exchange.reply(404, ByteArray(0), "text/plain")
        exchange.replyJson(answer)
    }

    private fun call(name: String, q: Map<String, String>, ip: String): Map<String, Any?>? = when (name) {
        "Register" -> {
            val (username, password, email) = q.need("username", "password", "useremail")
            if (username in users) throw ApiError(400, "用户名已存在")
            users[username] = User(users.size + 1, username, password, email, now())
            ok("注册成功")
        }
        "login" -> {
            val (username, password) = q.need("username", "password")
            val user = users[username]?.takeIf { it.password == password } ?: throw ApiError(400, "用户名或密码错误")
            user.token = UUID.randomUUID().toString().replace("-", "")
            ok("登录成功", mapOf("userip" to ip, "username" to username, "usertoken" to user.token))
        }
        "GetUserInfo" -> ok("获取成功", userInfo(authed(q), full = true))
        "GetOtherUserInfo" -> ok("获取成功", userInfo(user(q.need("username")[0]), full = false))
        "UpdateUser" -> {
            val user = authed(q)
            user.nickname = q.need("nickname")[0]
            user.qq = q["qq"].orEmpty()
            user.email = q["useremail"].orEmpty().ifBlank { user.email }
            user.signature = q["signature"].orEmpty()
            ok("资料修改成功")
        }
        "UploadHead" -> {
            val user = authed(q)
            user.avatar = q.need("avatar_url")[0]
            ok("头像修改成功")
        }
        "UpdatePassword" -> {
            val user = authed(q)
            val (old, new) = q.need("oldpwd", "newpwd")
            if (user.password != old) throw ApiError(400, "原密码错误")
            user.password = new
            ok("密码修改成功")
        }
        "GetPasswordCode" -> {
            val user = user(q.need("username")[0])
            user.resetCode = (1..6).joinToString("") { Random.nextInt(10).toString() }
            mails += user.email to "验证码：${user.resetCode}"
            ok("验证码已发送至邮箱")
        }
        "ResetPassword" -> {
            val (username, code) = q.need("username", "code")
            val user = user(username)
            if (user.resetCode == null || user.resetCode != code) throw ApiError(400, "验证码错误")
            user.resetCode = null
            user.token = null
            user.password = UUID.randomUUID().toString().take(8)
            mails += user.email to "新密码：${user.password}"
            ok("新密码已发送至邮箱")
        }
        "UserSign" -> {
            val user = authed(q)
            if (user.lastSign == LocalDate.now()) throw ApiError(400, "今天已经签到过了")
            user.lastSign = LocalDate.now()
            user.exp += 10
            user.money += 1
            ok("签到成功，经验+10，金币+1")
        }
        "GetApkClass" -> ok("获取成功", seed.categories.mapIndexed { i, c -> c + ("id" to i + 1) })
        "GetAds" -> ok("获取成功", seed.ads.mapIndexed { i, ad -> ad + mapOf("appid" to seed.appid, "id" to i + 1) }
            .filter { q["show"] == null || (it["ads_show"] as Number).toInt().toString() == q["show"] })
        "GetAppGg" -> ok("获取成功", seed.announcement + ("appname" to seed.app.getValue("appname")))
        "GetAppUpdate" -> ok("获取成功", seed.update + ("appname" to seed.app.getValue("appname")))
        "AddAppView" -> { views++; ok("访问量+1") }
        "GetAppInfo" -> ok("获取成功", seed.app + mapOf("online" to users.values.count { it.token != null }, "usernum" to users.size, "view" to views.toString()))
        "AddApk" -> {
            val user = authed(q)
            val app = App(apps.size + 1, user.username, now())
            edit(app, q)
            apps += app
            ok("上传成功", mapOf(
                "Download_address" to app.downUrl, "apply_name" to app.name, "audit" to "1", "classname" to app.classname,
                "downnum" to 0, "icon" to app.icon, "id" to app.id.toString(), "introduce" to app.introduce,
                "publication_date" to app.published, "screenshot1" to q["screenshot1"].orEmpty(),
                "screenshot2" to q["screenshot2"].orEmpty(), "screenshot3" to q["screenshot3"].orEmpty(), "username" to user.username
            ))
        }
        "UpdateApk" -> {
            val user = authed(q)
            val app = app(q.need("id")[0])
            if (app.owner != user.username && user.username !in seed.admins) throw ApiError(403, "无权修改此应用")
            edit(app, q)
            ok("修改成功")
        }
        "GetApk" -> {
            val app = app(q.need("id")[0])
            val owner = users[app.owner]
            ok("获取成功", mapOf(
                "apkdownnum" to app.downloads, "apkdownurl" to app.downUrl, "apkicon" to app.icon, "apkname" to app.name,
                "apkscreen" to app.screenshots, "apkupdate" to app.updated, "apkusenickname" to owner?.nickname.orEmpty(),
                "apkusername" to app.owner, "apkusertx" to owner?.avatar.orEmpty(), "avg_rating" to app.average(),
                "classname" to app.classname, "introduce" to app.introduce, "rating_count" to app.stars.size
            ))
        }
        "Appdown" -> {
            val app = app(q.need("id")[0])
            app.downloads++
            ok("下载次数+1", listOf(mapOf("id" to app.id, "apkdownnum" to app.downloads)))
        }
        "GetSortApk" -> q.need("classname")[0].let { c -> list(q, apps.filter { it.classname == c }.sortedByDescending { it.id }) }
        "GetHotApk" -> list(q, apps.sortedWith(compareByDescending<App> { it.downloads }.thenByDescending { it.id }))
        "GetNewApk" -> list(q, apps.sortedByDescending { it.id })
        "GetStarApk" -> list(q, apps.sortedWith(compareByDescending<App> { it.average() }.thenByDescending { it.stars.size }.thenByDescending { it.id }))
        "GetUserApk" -> q.need("username")[0].let { u -> list(q, apps.filter { it.owner == u }.sortedByDescending { it.id }) }
        "SearchApk" -> q.need("appname")[0].let { n -> list(q, apps.filter { it.name.contains(n, ignoreCase = true) }.sortedByDescending { it.id }) }
        "AddSoftStar" -> {
            val user = authed(q, "token")
            val app = app(q.need("softid")[0])
            val star = q.need("star")[0].toDoubleOrNull()?.takeIf { it in 0.5..5.0 && it * 2 == Math.rint(it * 2) }
                ?: throw ApiError(400, "评分须为0.5到5星")
            app.stars[user.username] = star
            ok("评分成功")
        }
        "GetStarDetail" -> {
            val app = app(q.need("softid")[0])
            ok("获取成功", mapOf(
                "avg_rating" to app.average(), "softid" to app.id.toString(), "total_count" to app.stars.size,
                // Half-star steps from 0.0 to 5.0, ascending (11 entries).
                "star_details" to (0..10).map { k -> mapOf("count" to app.stars.values.count { it * 2 == k.toDouble() }, "star" to k / 2.0) }
            ))
        }
        "AddSoftComment" -> {
            val user = authed(q, "token")
            val app = app(q.need("softid")[0])
            val content = q.need("content")[0]
            val target = q["reply"]?.takeIf { it.isNotBlank() }?.let { id ->
                comments.find { it.id.toString() == id && it.softid == app.id } ?: throw ApiError(404, "回复的评论不存在")
            }
            comments += Comment(comments.size + 1, app.id, user.username, content, now(), target?.let { it.rootId ?: it.id }, target?.id)
            ok(if (target == null) "评论成功" else "回复成功")
        }
        "GetSoftComment" -> {
            val app = app(q.need("softid")[0])
            val top = comments.filter { it.softid == app.id && it.rootId == null }
            val sorted = if (q["type"] == "2") top.sortedWith(compareByDescending<Comment> { it.zans.size }.thenByDescending { it.id })
            else top.sortedByDescending { it.id }
            ok("获取成功", mapOf("comments" to page(q, sorted).map { commentJson(it, q["username"]) }, "total" to top.size))
        }
        "GetSoftReplyCom" -> {
            val root = comment(q.need("comid")[0])
            val replies = comments.filter { it.rootId == root.id }
            ok("获取成功", mapOf("comments" to page(q, replies).map { reply ->
                commentJson(reply, q["username"]) - "replynum" + mapOf(
                    "reply_to" to reply.replyTo,
                    "replyto_nickname" to users[comments.first { it.id == reply.replyTo }.username]?.nickname.orEmpty()
                )
            }, "total" to replies.size))
        }
        "SoftComZan" -> {
            val user = authed(q, "token")
            val comment = comment(q.need("comid")[0])
            val zaned = if (user.username in comment.zans) !comment.zans.remove(user.username) else comment.zans.add(user.username)
            ok(if (zaned) "点赞成功" else "已取消点赞", mapOf("action" to if (zaned) "zan" else "cancel", "is_zaned" to zaned, "zan_count" to comment.zans.size))
        }
        else -> null
    }

    private fun ok(msg: String, data: Any? = null) = mapOf("code" to 200, "msg" to msg, "data" to data)

    /** A page (page from 1, limit) of a list; msg is the total count, as the paged models read msg as a number. */
    private fun list(q: Map<String, String>, all: List<App>) = mapOf("code" to 200, "msg" to all.size, "data" to page(q, all).map { project(it) })

    private fun <T> page(q: Map<String, String>, all: List<T>): List<T> {
        val page = q["page"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = q["limit"]?.toIntOrNull()?.coerceAtLeast(1) ?: 10
        return all.drop((page - 1) * limit).take(limit)
    }

    private fun Map<String, String>.need(vararg names: String): List<String> = names.map { name ->
        this[name]?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "缺少参数：$name")
    }

    private fun user(username: String) = users[username] ?: throw ApiError(404, "用户不存在")

    private fun authed(q: Map<String, String>, tokenName: String = "usertoken"): User {
        val user = user(q.need("username")[0])
        if (user.token == null || q[tokenName] != user.token) throw ApiError(401, "登录已失效，请重新登录")
        return user
    }

    private fun app(id: String) = apps.find { it.id.toString() == id } ?: throw ApiError(404, "应用不存在")

    private fun comment(id: String) = comments.find { it.id.toString() == id } ?: throw ApiError(404, "评论不存在")

    private fun edit(app: App, q: Map<String, String>) {
        val (name, classname, downUrl) = q.need("apkname", "classname", "appdownurl")
        if (seed.categories.none { it["classname"] == classname }) throw ApiError(400, "分类不存在")
        app.name = name
        app.classname = classname
        app.downUrl = downUrl
        app.icon = q["apkicon"].orEmpty()
        app.introduce = q["appdetail"].orEmpty()
        app.screenshots = listOf("screenshot1", "screenshot2", "screenshot3").mapNotNull { q[it]?.takeIf(String::isNotBlank) }
        app.updated = now()
    }

    private fun project(app: App) = mapOf(
        "apkdownnum" to app.downloads, "apkicon" to app.icon, "apkname" to app.name, "apkupdate" to app.updated,
        "apkusenickname" to users[app.owner]?.nickname.orEmpty(), "apkusername" to app.owner, "avg_rating" to app.average(),
        "classname" to app.classname, "id" to app.id, "introduce" to app.introduce, "rating_count" to app.stars.size
    )

    private fun commentJson(c: Comment, viewer: String?): Map<String, Any?> {
        val author = users[c.username]
        return mapOf(
            "comdate" to c.date, "content" to c.content, "has_rated" to (apps.find { it.id == c.softid }?.stars?.containsKey(c.username) == true),
            "id" to c.id, "is_zaned" to (viewer in c.zans), "nickname" to author?.nickname.orEmpty(),
            "replynum" to comments.count { it.rootId == c.id }, "title" to emptyList<Any>(), "username" to c.username,
            "usertx" to author?.avatar.orEmpty(), "zan_count" to c.zans.size
        )
    }

    private fun userInfo(u: User, full: Boolean): Map<String, Any?> {
        val level = u.exp / 100 + 1
        val admin = if (u.username in seed.admins) "1" else "0"
        val info = mapOf(
            "admin" to admin, "apknum" to apps.count { it.owner == u.username }, "appname" to seed.app["appname"],
            "attentionnum" to 0, "banned" to "0", "commentnum" to comments.count { it.username == u.username },
            "creattime" to u.created, "exp" to u.exp, "fansnum" to 0, "hierarchy" to "Lv$level", "id" to u.id,
            "invitecode" to "", "inviter" to "", "invitetotal" to 0,
            "likenum" to comments.filter { it.username == u.username }.sumOf { it.zans.size }, "money" to u.money,
            "nickname" to u.nickname, "postnum" to 0, "qq" to u.qq, "signature" to u.signature, "useremail" to u.email,
            "username" to u.username, "usertx" to u.avatar, "vipstatus" to "0"
        )
        return if (!full) info else info + mapOf(
            "maxexp" to level * 100, "sign" to if (u.lastSign == LocalDate.now()) "1" else "0", "title" to emptyList<Any>(),
            "softadmin" to admin, "viptime" to ""
        )
    }

    private fun now() = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    /** A 64x64 PNG of one colour (hex RRGGBB; grey if unreadable). */
    private fun placeholderPng(hex: String): ByteArray {
        val rgb = hex.toIntOrNull(16) ?: 0x9E9E9E
        val row = ByteArray(1 + 64 * 3).also { r -> for (x in 0 until 64) { r[1 + x * 3] = (rgb shr 16).toByte(); r[2 + x * 3] = (rgb shr 8).toByte(); r[3 + x * 3] = rgb.toByte() } }
        val pixels = ByteArrayOutputStream().also { out -> DeflaterOutputStream(out).use { z -> repeat(64) { z.write(row) } } }.toByteArray()
        val png = ByteArrayOutputStream()
        val data = DataOutputStream(png)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val typed = type.toByteArray() + body
            data.write(typed)
            data.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(64); writeInt(64); write(byteArrayOf(8, 2, 0, 0, 0)) } }.toByteArray())
        chunk("IDAT", pixels)
        chunk("IEND", ByteArray(0))
        return png.toByteArray()
    }
}
