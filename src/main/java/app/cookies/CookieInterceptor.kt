package app.cookies

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the help API's kept cookies for the request's host with each request, and keeps those its answers set.
 */
class CookieInterceptor(private val cookiePersister: CookiePersister) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cookies = cookiePersister.cookies.filter { it.matches(request.url) }
        val response = chain.proceed(
            if (cookies.isEmpty()) request
            else request.newBuilder().header("Cookie", cookies.joinToString("; ") { "${it.name}=${it.value}" }).build()
        )
        cookiePersister.persist(response)
        return response
    }
}
