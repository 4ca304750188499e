package com.cssq.base.net

/** The outcome of a server call: its data, or the server's error code and message. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val code: Int, val msg: String) : Result<Nothing>()
}
