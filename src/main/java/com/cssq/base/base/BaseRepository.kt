package com.cssq.base.base

import com.cssq.base.net.BaseResponse
import com.cssq.base.net.Result
import com.cssq.base.net.RetrofitClient
import unnamed.ApiService
import kotlin.coroutines.cancellation.CancellationException

/** A repository of server calls: apiCall turns the server's answer, or a failure to reach it, into a Result. */
interface BaseRepository {
    val apiService: ApiService
        get() = RetrofitClient.apiService

    @Suppress("UNCHECKED_CAST")
    suspend fun <T> apiCall(block: suspend () -> BaseResponse<T>): Result<T> = try {
        val response = block()
        if (response.code == 200) Result.Success(response.data as T) else Result.Error(response.code, response.msg ?: "请求失败")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.Error(-1, "网络连接失败，请稍后重试")
    }
}
