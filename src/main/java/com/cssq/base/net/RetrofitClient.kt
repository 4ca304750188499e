/*
 * Holds the one ApiService. init must run before apiService is read, and ProjectConfig.init must
 * run before the first request, because the interceptor reads ProjectConfig.config on each
 * request.
 */
package com.cssq.base.net

import com.cssq.base.config.ProjectConfig
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.ApiService

/** The server's JSON envelope. */
class BaseResponse<T>(val code: Int, val msg: String?, val data: T?)

/**
 * Builds the ApiService. Each request carries Config.requestCommonParams as headers and its form fields pass through
 * Config.beforeRequest; each response body passes through Config.beforeResponse (decryption) before JSON parsing.
 */
object RetrofitClient {
    lateinit var apiService: ApiService
        private set

    fun init(baseUrl: String) {
        val client = OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val config = ProjectConfig.config
            val request = chain.request()
            val builder = request.newBuilder()
            // A fresh empty map goes to requestCommonParams on every request; header replaces any
            // header already set under the same name.
            config.requestCommonParams(HashMap()).forEach { (k, v) -> builder.header(k, v.toString()) }
            (request.body as? FormBody)?.let { form ->
                val params = HashMap<String, Any>()
                // Duplicate form field names keep only their last value.
                for (i in 0 until form.size) params[form.name(i)] = form.value(i)
                val out = FormBody.Builder()
                config.beforeRequest(params, request.url.toString()).forEach { (k, v) -> out.add(k, v.toString()) }
                // Only form bodies are rewritten, and the rebuilt body is always sent as POST;
                // other bodies pass through unchanged.
                builder.post(out.build())
            }
            val response = chain.proceed(builder.build())
            // The whole body is read into memory, and the replacement is always labelled
            // application/json, whatever the server sent.
            val text = config.beforeResponse(response.body!!.string())
            response.newBuilder().body(text.toResponseBody("application/json".toMediaType())).build()
        }).build()
        apiService = Retrofit.Builder().baseUrl(baseUrl).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService::class.java)
    }
}
