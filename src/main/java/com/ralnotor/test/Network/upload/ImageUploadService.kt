/*
 * Retrofit interface that posts one multipart file part to the upload endpoint.
 */
package com.ralnotor.test.Network.upload

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ImageUploadService {
    /**
     * Returning Response lets callers check HTTP status before reading the UploadResponse body.
     */
    @Multipart
    @POST("upload")
    suspend fun uploadImage(
        @Query("id") id: Int,
        @Query("ts") ts: Long,
        @Query("sign") sign: String,
        @Part file: MultipartBody.Part): Response<UploadResponse>
}
