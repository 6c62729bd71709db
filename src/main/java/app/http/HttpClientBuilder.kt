/*
 * Collects optional interceptors and flags through chained setters, each of which returns the
 * builder; build2 then assembles an OkHttpClient from them. Interceptors are added only when set,
 * in a fixed order: user agent, the general request interceptor, cookies, then SDK identifier.
 * Each one sees the request as changed by the ones before it. Timeouts are applied first and debug
 * logging last.
 */
package app.http

import app.cookies.CookieInterceptor
import app.util.addDebugLogging
import app.util.applyTimeouts
import okhttp3.Cache
import okhttp3.OkHttpClient

class HttpClientBuilder {
    private val cacheSize = 10 * 1024 * 1024L

    private var cache: Cache? = null
    private var cookieInterceptor: CookieInterceptor? = null
    private var userAgentInterceptor: UserAgentInterceptor? = null
    private var interceptor: RequestInterceptor? = null
    private var sdkIdentifierInterceptor: SdkIdentifierInterceptor? = null
    private var logsEnabled: Boolean = false
    private var debugTimeouts: Boolean = false

    fun setInterceptor(interceptor: RequestInterceptor) = apply {
        this.interceptor = interceptor
    }

    fun setSdkIdentifierInterceptor(sdkIdentifierInterceptor: SdkIdentifierInterceptor) = apply {
        this.sdkIdentifierInterceptor = sdkIdentifierInterceptor
    }

    fun setUserAgentInterceptor(userAgentInterceptor: UserAgentInterceptor) = apply {
        this.userAgentInterceptor = userAgentInterceptor
    }

    fun setCookieInterceptor(cookieInterceptor: CookieInterceptor) = apply {
        this.cookieInterceptor = cookieInterceptor
    }

    fun setDebugTimeouts(debugTimeouts: Boolean) = apply {
        this.debugTimeouts = debugTimeouts
    }

    /**
     * Fields are read at call time, so a setter called after build2 affects only later builds, and
     * each call creates a new client.
     */
    fun build2() = OkHttpClient.Builder()
        .applyTimeouts(debugTimeouts)
        .apply {
            cache?.let { cache(it) }
            userAgentInterceptor?.let { addInterceptor(it) }
            interceptor?.let { addInterceptor(it) }
            cookieInterceptor?.let { addInterceptor(it) }
            sdkIdentifierInterceptor?.let { addInterceptor(it) }
        }
        .addDebugLogging(logsEnabled)
        .build()

    fun setLogsEnabled(logsEnabled: Boolean) = apply {
        this.logsEnabled = logsEnabled
    }
}
