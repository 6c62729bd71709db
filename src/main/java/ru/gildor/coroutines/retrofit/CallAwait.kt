/*
 * Turns a Retrofit Call into a suspending result. awaitResult runs the blocking execute on the IO
 * dispatcher and sorts the response into Result's cases. getOrThrow unwraps a result, or rethrows
 * the exception it stored.
 */
package ru.gildor.coroutines.retrofit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.HttpException

/**
 * The outcome of a Retrofit call: its body, an error status, or a failure to reach the server.
 */
sealed class Result<out T : Any> {
    class Ok<out T : Any>(val value: T, val response: okhttp3.Response) : Result<T>()
    class Error(val exception: HttpException) : Result<Nothing>()
    class Exception(val exception: Throwable) : Result<Nothing>()
}

suspend fun <T : Any> Call<T>.awaitResult(): Result<T> = withContext(Dispatchers.IO) {
    try {
        val response = execute()
        val body = response.body()
        // A 2xx reply with no body, such as 204, falls to Error rather than Ok.
        if (response.isSuccessful && body != null) Result.Ok(body, response.raw())
        else Result.Error(HttpException(response))
    } catch (e: kotlin.Exception) {
        Result.Exception(e)
    }
}

fun <T : Any> Result<T>.getOrThrow(): T = when (this) {
    is Result.Ok -> value
    is Result.Error -> throw exception
    is Result.Exception -> throw exception
}
