/*
 * Declares the remote API as Retrofit suspend functions, each mapped to an HTTP GET on a relative
 * "freeapi/" path that is resolved against the Retrofit instance's base URL. Every call sends
 * appid. All other inputs, including passwords, tokens and long text, travel as query-string
 * values rather than in a request body. Callers must invoke these functions from a coroutine.
 * Retrofit converts each response body into the declared model class and throws on a non-2xx
 * status. Login returns a username and usertoken, which calls such as getUser, UploadApk and
 * UpdataUser must send back.
 */
package com.ralnotor.test.Network

import retrofit2.http.GET
import retrofit2.http.Query

interface HomePageService {
    @GET("freeapi/GetAds")
    suspend fun getBanner(@Query("appid") appid: Int, @Query("show") show: Int):BannerResponse
    @GET("freeapi/login")
    suspend fun getLogin(@Query("appid") appid: Int, @Query("username") username: String, @Query("password") password: String):LoginModel
    @GET("freeapi/Register")
    suspend fun getSign(@Query("appid") appid: Int, @Query("username") username: String, @Query("password") password: String, @Query("useremail")useremail: String):RegisterModel
    /**
     * The usertoken sent here is the one carried in LoginData after getLogin.
     */
    @GET("freeapi/GetUserInfo")
    suspend fun getUser(@Query("appid") appid: Int, @Query("username") username: String, @Query("usertoken") usertoken: String):UserModel
    @GET("freeapi/GetApkClass")
    suspend fun getProjectTree(@Query("appid") appid: Int):PagingModel
    /**
     * page is an Int and limit is a String. Retrofit turns both into text, so page 2 and limit
     * "10" encode as page=2&limit=10.
     */
    @GET("freeapi/GetSortApk")
    suspend fun getProject(@Query("appid") appid: Int, @Query("classname") classname: String, @Query("page") page: Int, @Query("limit") limit: String):ProjectModel
    /**
     * UpdateApk below sends this same field set plus the id of the entry to change, and that id is
     * passed as a String.
     */
    @GET("freeapi/AddApk")
    suspend fun UploadApk(@Query("appid") appid: Int, @Query("apkname") apkname: String, @Query("apkicon") apkicon: String, @Query("username") username: String, @Query("usertoken") usertoken: String, @Query("classname") classname: String, @Query("appdetail") appdetail: String, @Query("screenshot1") screenshot1: String, @Query("screenshot2") screenshot2: String, @Query("screenshot3") screenshot3: String, @Query("appdownurl") appdownurl: String):UploadModel
    @GET("freeapi/GetApk")
    suspend fun getApk(@Query("appid") appid: Int,@Query("id") id: Int):ApkMessage
    /**
     * getOtherUser and get below request the same GetOtherUserInfo endpoint but decode the
     * response into different models, so a change to that response affects both.
     */
    @GET("freeapi/GetOtherUserInfo")
    suspend fun getOtherUser(@Query("appid") appid: Int,@Query("username") username: String):OtherUserModel
    @GET("freeapi/GetOtherUserInfo")
    suspend fun get(@Query("appid") appid: Int,@Query("username") username: String):UpdataUserModel
    /**
     * nickname, qq, useremail and signature are all non-null, so each call sends all four values.
     */
    @GET("freeapi/UpdateUser")
    suspend fun UpdataUser(@Query("appid") appid: Int, @Query("username") username: String, @Query("usertoken") usertoken: String, @Query("nickname") nickname: String, @Query("qq") qq: String, @Query("useremail") useremail: String, @Query("signature") signature: String):UpdataUserModel
    @GET("freeapi/Appdown")
    suspend fun getAppdown(@Query("appid") appid: Int,@Query("id") id: Int):AppDownloadModel
    @GET("freeapi/GetAppGg")
    suspend fun getAppGg(@Query("appid") appid: Int):AppGgModel
    /**
     * getHotGame below uses the same GetHotApk path, but it adds page and limit and decodes the
     * response into PageModel instead.
     */
    @GET("freeapi/GetHotApk")
    suspend fun getHotApk(@Query("appid") appid: Int):HotAppModel
    @GET("freeapi/GetAppUpdate")
    suspend fun getUpdata(@Query("appid") appid: Int):UpdataModel
    /**
     * page and limit are Strings here, unlike getProject, whose page is an Int.
     */
    @GET("freeapi/SearchApk")
    suspend fun searchGame(@Query("appid") appid: Int, @Query("appname") appname: String, @Query("page") page: String, @Query("limit") limit: String):SearchModel
    @GET("freeapi/UserSign")
    suspend fun UserSign(@Query("appid") appid: Int, @Query("username") username: String, @Query("usertoken") usertoken: String):UserSignModel
    /**
     * getNewGame below calls the same GetNewApk path with paging and decodes the response into
     * PageModel.
     */
    @GET("freeapi/GetNewApk")
    suspend fun getNewApk(@Query("appid") appid: Int):NewAppModel
    @GET("freeapi/AddAppView")
    suspend fun addAppView(@Query("appid") appid: Int):AddModel
    @GET("freeapi/GetAppInfo")
    suspend fun getAppInfo(@Query("appid") appid: Int):AppInfoModel
    @GET("freeapi/UpdatePassword")
    suspend fun UpdatePassword(@Query("appid") appid: Int, @Query("username") username: String, @Query("usertoken") usertoken: String, @Query("oldpwd") oldpwd: String, @Query("newpwd") newpwd: String):UpdatapasswordModel
    @GET("freeapi/GetPasswordCode")
    suspend fun GetPasswordCode(@Query("appid") appid: Int, @Query("username") username: String):GetPasswordCodeModel
    @GET("freeapi/ResetPassword")
    suspend fun ResetPassword(@Query("appid") appid: Int, @Query("username") username: String, @Query("code") code: String):ResetPasswordModel
    @GET("freeapi/UpdateApk")
    suspend fun UpdateApk(@Query("appid") appid: Int, @Query("id") id: String, @Query("username") username: String, @Query("usertoken") usertoken: String, @Query("apkname") apkname: String, @Query("apkicon") apkicon: String, @Query("classname") classname: String, @Query("appdetail") appdetail: String, @Query("screenshot1") screenshot1: String, @Query("screenshot2") screenshot2: String, @Query("screenshot3") screenshot3: String, @Query("appdownurl") appdownurl: String):UpdateApkModel
    @GET("freeapi/GetStarDetail")
    suspend fun GetStarDetail(@Query("appid") appid: Int, @Query("softid") softid: String):StarModel
    /**
     * The star and comment calls send the session token under the query name "token", while the
     * account calls use "usertoken".
     */
    @GET("freeapi/AddSoftStar")
    suspend fun AddSoftStar(@Query("appid") appid: Int, @Query("username") username: String, @Query("token") token: String, @Query("softid") softid: String, @Query("star") star: String):AddStarModel
    @GET("freeapi/GetSoftComment")
    suspend fun GetSoftComment(@Query("appid") appid: Int, @Query("softid") softid: String, @Query("username") username: String, @Query("type") type: String, @Query("page") page: Int, @Query("limit") limit: String):CommentModel
    @GET("freeapi/SoftComZan")
    suspend fun SoftComZan(@Query("appid") appid: Int, @Query("username") username: String, @Query("token") token: String, @Query("comid") comid: String):SoftComZanModel
    @GET("freeapi/AddSoftComment")
    suspend fun AddSoftComment(@Query("appid") appid: Int, @Query("username") username: String, @Query("token") token: String, @Query("softid") softid: String, @Query("content") content: String, @Query("reply") reply: String?):AddCommentModel
    /**
     * As in GetSoftComment, page is an Int and limit is a String.
     */
    @GET("freeapi/GetSoftReplyCom")
    suspend fun GetSoftReplyCom(@Query("appid") appid: Int, @Query("comid") comid: String, @Query("username") username: String, @Query("page") page: Int, @Query("limit") limit: String):ReplyCom
    /**
     * The Kotlin parameter url goes out under the query name avatar_url, and the answer carries
     * only code and msg.
     */
    @GET("freeapi/UploadHead")
    suspend fun UploadHead(@Query("appid") appid: Int, @Query("username") username: String, @Query("usertoken") usertoken: String, @Query("avatar_url") url: String):HeadModel
    /**
     * getHighGame below calls the same GetStarApk path with page and limit.
     */
    @GET("freeapi/GetStarApk")
    suspend fun getHighApk(@Query("appid") appid: Int):HotAppModel
    @GET("freeapi/GetHotApk")
    suspend fun getHotGame(@Query("appid") appid: Int,@Query("page") page: String, @Query("limit") limit: String):PageModel
    @GET("freeapi/GetNewApk")
    suspend fun getNewGame(@Query("appid") appid: Int,@Query("page") page: String, @Query("limit") limit: String):PageModel
    /**
     * Unlike getHotGame and getNewGame, this paged call decodes into HotAppModel rather than
     * PageModel.
     */
    @GET("freeapi/GetStarApk")
    suspend fun getHighGame(@Query("appid") appid: Int,@Query("page") page: String, @Query("limit") limit: String):HotAppModel
    @GET("freeapi/GetUserApk")
    suspend fun getUserApk(@Query("appid") appid: Int, @Query("username") username:String, @Query("page") page: String, @Query("limit") limit: String):MineSoftModel

}
